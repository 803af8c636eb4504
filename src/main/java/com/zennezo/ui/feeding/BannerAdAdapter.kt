/*
 * Loads native ads for the feeding history fragment and hands the first loaded entry to the
 * fragment's adapter as its ad. Slot parameters come from AdManager as either a bottom slot or an
 * index-based slot. They are marked as banner-backfilled when the inherited backfilled flag is
 * set.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.os.Bundle
import com.zennezo.ad.AdManager
import com.zennezo.ad.CorrelatorProvider
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry
import androidx.loader.app.LoaderManager
import app.imageloader.ImageLoader

class BannerAdAdapter(
    context: Context,
    imageLoader: ImageLoader,
    val feed: FeedingHistoryFragment,
    val bottomSlot: Boolean,
    loaderManager: LoaderManager,
    maxRequestTime: CorrelatorProvider,
) : BaseNativeAdFragment(
    context,
    loaderManager,
    4,
    maxRequestTime,
    imageLoader
) {
    override fun buildSlotParameters(index: Int): Bundle {
        val slot = if (bottomSlot) {
            AdManager.buildNativeAdPositionSlotBottomParameters()
        } else {
            AdManager.buildNativeAdPositionSlotParameters(index)
        }
        if (backfilled) {
            AdManager.setTrackerNativeAdSlotBannerBackfilled(slot, index)
        }
        return slot

    }

    override fun onAdsLoaded(result: MutableList<Any?>?) {
        val adapter = feed.adapter ?: return
        val coverAd = if (!result.isNullOrEmpty()) result[0] as DFPAdEntry? else null
        // The adapter is refreshed only when the ad changes, and a null or empty result clears any
        // ad shown before.
        if (adapter.dfpAd != coverAd) {
            adapter.dfpAd = coverAd
            adapter.pendingState = coverAd
            adapter.refresh()
        }
    }
}
