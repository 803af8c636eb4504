package hashing

/**
 * One step of a field-by-field hash: the running hash plus the field's hash, times the multiplier
 * (31 in every caller).
 */
object HashUtils {

    @JvmStatic
    fun combine(value: Int, hash: Int, multiplier: Int): Int = (hash + value.hashCode()) * multiplier

    @JvmStatic
    fun combineHash(hash: Int, multiplier: Int, value: Boolean): Int = (hash + value.hashCode()) * multiplier
}
