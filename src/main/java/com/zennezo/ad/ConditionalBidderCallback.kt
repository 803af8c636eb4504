/*
 * Forwards at most one success or error notification to the wrapped callback, and only while the
 * supplied check passes.
 */
package com.zennezo.ad

import java.util.concurrent.atomic.AtomicBoolean

class ConditionalBidderCallback(
    private val callback: Bidder.Callback,
    private val isAllowed: () -> Boolean
) : Bidder.Callback {

    private val notificationSent = AtomicBoolean(false)

    private fun isNotificationAllowed(): Boolean {
        // isAllowed runs first, so a refused call does not use up the single notification.
        return isAllowed() && notificationSent.compareAndSet(false, true)
    }

    override fun onSuccess(bidder: Bidder, result: Bidder.Result) {
        if (isNotificationAllowed()) {
            callback.onSuccess(bidder, result)
        }
    }

    override fun onError(bidder: Bidder) {
        if (isNotificationAllowed()) {
            callback.onError(bidder)
        }
    }

}
