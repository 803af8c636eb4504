/*
 * Coroutine that forwards its send and receive calls to a wrapped channel and ties the channel's
 * lifetime to its own. On failure the cause goes to the channel first and reaches E_2.a only if
 * the channel declines it and it is unhandled. On normal completion the channel is passed to
 * FeedCallbacks.triggerLoad. On cancellation the channel is cancelled before the coroutine.
 * installHandler swaps a single handler into an atomic field of the channel without locks, and
 * awaitClose2 calls it.
 */
package producer

import app.callbacks.CallbackLambda
import com.zennezo.ui.feeding.FeedCallbacks
import h9.E_2
import h9.x0_2
import producer.f_2
import producer.h_2
import producer.j_2
import producer.t_2
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.JobCancellationException

class ProducerCoroutine(
    parentContext: CoroutineContext,
    val channel: f_2<Any?>
) : h9.a_2<Unit>(parentContext, true), t_2<Any?>, j_2<Any?> {
    override fun X(cause: Throwable, handled: Boolean) {
        // E_2.a receives the cause only when channel.i(cause, false) returns false and the caller
        // did not mark it handled.
        if (!channel.i(cause, false) && !handled) {
            E_2.a(cause, c)
        }
    }

    override fun Y(value: Unit) {
        FeedCallbacks.triggerLoad(channel)
    }

    override fun a(cause: CancellationException?) {
        val state = H()
        // Cancellation is skipped when H() is an h9.s_2 or an x0_2 whose d() is true. A null cause
        // becomes a JobCancellationException built from x() and this job.
        if (state !is h9.s_2 && (state !is x0_2 || !state.d())) {
            v(cause ?: JobCancellationException(x(), null, this))
        }
    }

    // Registers the close handler, or runs it at once when the channel was closed before a handler was set
    fun installHandler(handler: CallbackLambda) {
        val updater = f_2.o
        do {
            // The loop retries only while the slot still reads null, so losing the race moves on
            // to inspect the value that won.
            if (updater.compareAndSet(channel, null, handler)) return
        } while (updater.get(channel) == null)
        var cur: Any?
        while (true) {
            cur = updater.get(channel)
            val closed = h_2.q
            if (cur !== closed) break
            val invoked = h_2.r
            do {
                // The swap from h_2.q to h_2.r lets exactly one caller invoke the handler with
                // channel.o().
                if (updater.compareAndSet(channel, closed, invoked)) {
                    handler(channel.o())
                    return
                }
            } while (updater.get(channel) === closed)
        }
        // Any other non-null slot value throws, so a second registration always fails.
        if (cur === h_2.r) {
            throw IllegalStateException("Another handler was already registered and successfully invoked")
        }
        throw IllegalStateException("Another handler is already registered: $cur")
    }

    override suspend fun e(): Any? {
        return channel.e()
    }

    override fun h(): Any? {
        return channel.h()
    }

    override fun trySend(element: Any?): Any {
        return channel.trySend(element)
    }

    override suspend fun send(element: Any?): Any {
        return channel.send(element)
    }

    override fun v(cause: CancellationException) {
        // Cancels the channel with true before u(cause) cancels this coroutine.
        channel.i(cause, true)
        u(cause)
    }
}
