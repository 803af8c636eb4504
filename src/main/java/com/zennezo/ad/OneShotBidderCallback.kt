/*
 * Wraps a Bidder.Callback so that only the first notification, whether success or error and from
 * any thread, reaches the delegate, and all later calls are dropped.
 */
package com.zennezo.ad

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Forwards only the first success or error notification to [delegate].
 */
internal class OneShotBidderCallback(
    private val delegate: Bidder.Callback
) : Bidder.Callback {

    private val notified = AtomicBoolean(false)

    private fun isNotificationAllowed(): Boolean {
        // The atomic compare-and-set lets exactly one caller ever see true, even when calls race.
        return notified.compareAndSet(false, true)
    }

    override fun onSuccess(bidder: Bidder, result: Bidder.Result) {
        if (isNotificationAllowed()) {
            delegate.onSuccess(bidder, result)
        }
    }

    override fun onError(bidder: Bidder) {
        if (isNotificationAllowed()) {
            delegate.onError(bidder)
        }
    }
}
