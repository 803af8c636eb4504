/*
 * Loads native ads for the feeding history fragment and stores the first result as the adapter's
 * banner request. Slot parameters come from AdManager as a bottom slot or an index-based slot.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.os.Bundle
import com.zennezo.ad.AdManager
import com.zennezo.ad.BannerAdRequest
import com.zennezo.ad.CorrelatorProvider
import androidx.loader.app.LoaderManager

class NativeAdAdapter(
    context: Context,
    val feed: FeedingHistoryFragment,
    val bottomSlot: Boolean,
    loaderManager: LoaderManager,
    maxRequestTime: CorrelatorProvider,
) : BaseNativeAdLoader(
    context,
    loaderManager,
    9,
    maxRequestTime
) {

    override fun onAdsReceived(result: MutableList<Any?>?) {
        val adapter = feed.adapter ?: return
        val received = if (!result.isNullOrEmpty()) result[0] as BannerAdRequest? else null
        // Only a changed value recycles the adapter's state pool and refreshes it; a null or empty
        // result sets the request to null.
        if (adapter.bannerAdRequest != received) {
            adapter.bannerAdRequest = received
            adapter.pendingState = received
            adapter.adsStatePool?.recycle()
            adapter.refresh()
        }
    }

    override fun buildSlotParameters(index: Int): Bundle {
        return if (bottomSlot) {
            AdManager.buildNativeAdPositionSlotBottomParameters()
        } else {
            AdManager.buildNativeAdPositionSlotParameters(index)
        }
    }
}
