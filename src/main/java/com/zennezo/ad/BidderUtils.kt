package com.zennezo.ad

import android.content.Context
import android.os.Bundle
import app.community.ZdCoreCommand
import app.bridge.status.ResultStatus
import com.zennezo.abtest.RemoteConfigReader
import kotlin.jvm.JvmStatic

/**
 * Utility class for bidders
 */
object BidderUtils {

    /**
     * Checks if header bidding is allowed with the given [params].
     * Header bidding is deactivated when the "p2" param contains one of
     * the unsafe bidding context segments.
     */
    @JvmStatic
    fun isHeaderBiddingEnabled(
        context: Context, logTag: String, params: Bundle
    ): Boolean {
        val p2 = params.getString("p2")
        // The literal string "null" counts as missing, so it is never matched against segments.
        if (!p2.isNullOrEmpty() && p2 != "null") {
            val keywords = RemoteConfigReader.getProvider(context)
                .featureNames

            // Bidding is disabled if any unsafe segment occurs anywhere within p2 as a substring.
            // An empty segment list keeps bidding enabled.
            if (keywords.any(p2::contains)) {
                return false
            }
        }
        return true
    }

    /**
     * Ensures that the "p2" param is filled with personalization values.
     * If [params] already contains "p2", then nothing is changed.
     * Otherwise, the values are fetched for [AdOptions.zdCoreContentUrl].
     * If no values can be obtained, [params] are not updated.
     */
    @JvmStatic
    fun resolveP2Values(
        context: Context, logTag: String, params: Bundle, adOptions: AdOptions
    ) {
        val parentUrl = adOptions.zdCoreContentUrl
        if (!parentUrl.isNullOrEmpty()) {
            val p2 = params.getString("p2")
            // An existing non-empty p2 is never overwritten. The literal "null" is treated as
            // empty here too.
            if (p2.isNullOrEmpty() || p2 == "null") {
                val result = ZdCoreCommand(parentUrl).execute(context, null)
                // A null command result is handled the same as an empty list.
                val pValues = result?.getStringArrayList("ZdCoreCommand.P_VALUES") ?: emptyList()
                if (pValues.isEmpty()) {
                    ResultStatus.fromBundle(result).toString()
                } else {
                    // Values are comma-joined, e.g. ["a", "b"] becomes "a,b".
                    params.putString("p2", pValues.joinToString(","))
                }
            }
        }
    }
}
