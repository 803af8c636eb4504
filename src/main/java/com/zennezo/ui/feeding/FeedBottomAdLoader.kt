/*
 * Feeds slot parameters to the base ad loader, choosing fixed bottom parameters when the flag is
 * set, and pushes the first received request into the parent fragment's adapter.
 */
package com.zennezo.ui.feeding

import android.content.Context
import com.zennezo.ad.AdManager
import com.zennezo.ad.BannerAdRequest
import com.zennezo.ad.CorrelatorProvider
import androidx.loader.app.LoaderManager

internal class FeedBottomAdLoader(
    context: Context,
    private val parentFragment: FeedingHistoryTimelineFragment,
    private val bottomSlot: Boolean,
    loaderManager: LoaderManager,
    correlatorProvider: CorrelatorProvider
) : BaseNativeAdLoader(
    context, loaderManager, 4, correlatorProvider
) {

    override fun buildSlotParameters(position: Int) = if (bottomSlot) {
        AdManager.buildNativeAdPositionSlotBottomParameters()
    } else {
        AdManager.buildNativeAdPositionSlotParameters(position)
    }

    override fun onAdsReceived(requests: List<*>?) {
        // Without an adapter the result is dropped; a null or empty list clears the request, and
        // only a changed request replaces the adapter's request and pending state, recycles its
        // state pool and refreshes it.
        parentFragment.adapter?.let { adapter ->
            val request = if (requests.isNullOrEmpty()) null else requests[0] as BannerAdRequest?
            if (adapter.bannerAdRequest != request) {
                adapter.bannerAdRequest = request
                adapter.pendingState = request
                adapter.adsStatePool?.recycle()
                adapter.refresh()
            }
        }
    }
}
