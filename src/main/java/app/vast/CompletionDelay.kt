/*
 * Waits the host's duration in milliseconds, then dispatches COMPLETED.
 */
package app.vast

import kotlinx.coroutines.delay

class CompletionDelay(private val host: AdHost) {
    suspend fun complete() {
        delay(host._duration)
        host.dispatchEvent(AdEvent2.COMPLETED)
    }
}
