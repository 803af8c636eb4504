package app.adapter

/**
 * A given optional value (sent even when it is null), as opposed to G2.f_2, a value left out.
 * value may be null. Equality and hashCode come from value alone.
 */
public data class Present<out T> constructor(
  public val value: T?
) : k6.e_2<T>() {
  override fun getOrNull(): T? = value
}
