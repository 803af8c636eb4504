package coroutines

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

import kotlinx.coroutines.TimeoutCancellationException

/**
 * Schedules the timeout of the [coroutine] and starts [block] in it without dispatching.
 * Returns the result, or [COROUTINE_SUSPENDED] when the block has not completed yet.
 */
public fun <T> setupTimeout(coroutine: TimeoutCoroutine<T>, block: suspend ScopeContext.() -> T): Any? {
    val handle = getDelay(coroutine.uCont.context).invokeOnTimeout(coroutine.timeMillis, coroutine, coroutine.context)
    // Disposing the handle on completion cancels the pending timeout once the coroutine finishes
    // first.
    coroutine.invokeOnCompletion(false, true, DisposeOnCompletion(handle, 0))
    var result: Any? = try {
        // Starts block on the caller's thread; an exception before its first suspension becomes a
        // completed-exceptionally result.
        block.startCoroutineUninterceptedOrReturn(coroutine, coroutine)
    } catch (e: Throwable) {
        CompletedExceptionally(e, false)
    }
    if (result !== COROUTINE_SUSPENDED) {
        val state = coroutine.makeCompletingOnce(result)
        // Block returned but children are still running, so the caller resumes later.
        if (state === COMPLETING_WAITING_CHILDREN) {
            return COROUTINE_SUSPENDED
        }
        if (state is CompletedExceptionally) {
            val cause = state.cause
            // only the timeout of this coroutine is not rethrown
            if (cause !is TimeoutCancellationException || cause.coroutine !== coroutine) {
                throw cause
            }
            // For its own timeout, the block's own exception is rethrown; otherwise result is
            // returned as it is.
            if (result is CompletedExceptionally) {
                throw result.cause
            }
        } else {
            result = unboxState(state)
        }
    }
    return result
}

/**
 * Runs a given suspending [block] of code inside a coroutine with a specified [timeout][timeMillis] and returns
 * `null` if this timeout was exceeded.
 *
 * The code that is executing inside the [block] is cancelled on timeout by throwing [TimeoutCancellationException].
 */
public suspend fun <T> withTimeoutOrNullCompat(timeMillis: Long, block: suspend ScopeContext.() -> T): T? {
    // A zero or negative timeout returns null at once without running block.
    if (timeMillis <= 0L) return null
    var coroutine: TimeoutCoroutine<T?>? = null
    try {
        return suspendCoroutineUninterceptedOrReturn { uCont ->
            val timeoutCoroutine = TimeoutCoroutine(timeMillis, uCont)
            // Kept so the catch below can recognise this call's own timeout.
            coroutine = timeoutCoroutine
            setupTimeout(timeoutCoroutine, block)
        }
    } catch (e: TimeoutCancellationException) {
        // a timeout of another coroutine is passed on
        if (e.coroutine === coroutine) {
            return null
        }
        throw e
    }
}
