/*
 * Suspends the producer coroutine by handing a handler built from its continuation to
 * installHandler, then runs block in finally on any exit.
 */
package producer

import app.callbacks.CallbackLambda
import producer.t_2
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun t_2<*>.awaitClose2(block: () -> Unit) {
    // Only the producer coroutine's own job may call this.
    if (coroutineContext[Job] !== this) throw IllegalStateException("awaitClose() can only be invoked from the producer context")
    try {
        suspendCancellableCoroutine<Unit> { (this as ProducerCoroutine).installHandler(CallbackLambda(it, 13)) }
    }
    finally {
        block()
    }
}
