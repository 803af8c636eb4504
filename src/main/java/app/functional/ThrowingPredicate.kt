/*
 * Predicate over any value whose invoke never returns a result.
 */
package app.functional

class ThrowingPredicate : Function1<Any?, Boolean> {
  // Always throws
  override fun invoke(it: Any?): Boolean {
    kotlin.collections.j_2.n(null, it)
    throw NullPointerException()
  }
}
