/*
 * Bridges a callback-based ad request into a suspended coroutine, resuming it with the bid or
 * throwing the error at the suspension point.
 */
package ads.nimbus

import com.valtator.NimbusError
import kotlin.coroutines.SafeContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Only one callback may fire per instance, since resuming a SafeContinuation twice throws
 * IllegalStateException.
 */
class AdResponseContinuation(val continuation: SafeContinuation<NimbusBid>) : ResponseListener {
    override fun onAdResponse(nimbusResponse: NimbusBid) {
        continuation.resume(nimbusResponse)
    }

    override fun onError(error: NimbusError) {
        continuation.resumeWithException(error)
    }
}
