/*
 * Predicate that returns true only for null values.
 */
package app.functional

class IsNullPredicate : Function1<Any?, Boolean> {
  override fun invoke(it: Any?): Boolean {
    return it == null
  }

  companion object {
    @JvmField
    val NULL_CHECK = IsNullPredicate()
  }
}
