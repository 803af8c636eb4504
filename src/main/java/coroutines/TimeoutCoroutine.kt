/*
 * Scope coroutine that records a timeout in milliseconds and, when run as a Runnable, cancels
 * itself with a TimeoutCancellationException that points back to this instance.
 */
package coroutines

import coroutines.internal.ScopeCoroutine
import kotlin.coroutines.Continuation

import kotlinx.coroutines.TimeoutCancellationException

public class TimeoutCoroutine<T>(
    @JvmField public val timeMillis: Long,
    uCont: Continuation<T>
) : ScopeCoroutine<T>(uCont, uCont.context), Runnable {
    override fun nameString(): String =
        super.nameString() + "(timeMillis=$timeMillis)"

    override fun run() { // timeout action
        getDelay(context)
        cancelCoroutine(TimeoutCancellationException("Timed out waiting for $timeMillis ms", this))
    }
}
