package app.util

import com.zennezo.abtest.Condition

/** Which remote-config conditions a reader keeps. */
fun interface ConditionFilter {
    fun test(condition: Condition): Boolean
}
