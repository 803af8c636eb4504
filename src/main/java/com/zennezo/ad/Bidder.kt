package com.zennezo.ad

import com.google.android.gms.ads.admanager.AdManagerAdRequest

/**
 * Interface definition for a class that is responsible for providing bids
 * for ad requests.
 */
interface Bidder {
    /**
     * Cancels any pending bidding.
     */
    fun cancel()

    /**
     * Starts a bidding attempt.
     * @param callback an invocation callback
     */
    fun execute(callback: Callback)

    /**
     * An interface definition for a callback that should be invoked by
     * [Bidder] when it finishes a bidding attempt.
     */
    interface Callback {
        /**
         * Will be invoked when the bidder successfully finishes a bidding attempt.
         * A [Result] is always passed, even when there is nothing to process.
         */
        fun onSuccess(bidder: Bidder, result: Result)

        /**
         * Will be invoked on any error during the bidding attempt.
         */
        fun onError(bidder: Bidder)
    }

    /**
     * Bid data produced by one bidding attempt. Clients copy it into an ad request with apply,
     * then call recycle once done; after recycle the result should not be applied again.
     */
    interface Result {
        /**
         * Puts data into the [AdManagerAdRequest.Builder]
         * @param adManagerBuilder destination
         * @param logger optional logger
         */
        fun apply(adManagerBuilder: AdManagerAdRequest.Builder, logger: StringBuilder?)

        /**
         * Will be invoked by clients when the result is no longer needed.
         * Implementations should clear any related data, thus it should
         * not be used anymore.
         */
        fun recycle()
    }
}
