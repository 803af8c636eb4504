package app.functional

import kotlin.jvm.internal.Ref

// Rejects only the first null; the flag is shared with the caller
class FirstNullFilter(private val firstNullSeen: Ref.BooleanRef) : Function1<Any?, Boolean> {
  override fun invoke(it: Any?): Boolean {
    val isNull = it == null
    // Later nulls pass, so [a, null, null] keeps a and the second null.
    if ((!firstNullSeen.element && isNull)) {
      firstNullSeen.element = true
      return false
    }
    return true
  }
}
