package com.zennezo.ui.feeding

import android.content.Context
import android.os.Bundle
import com.zennezo.ad.AdManager
import com.zennezo.ad.CorrelatorProvider
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry
import imageloader.ImageFetcher
import loader2.LoaderManager2

class BannerAdAdapter(
    context: Context,
    imageLoader: ImageFetcher,
    val feed: FeedingHistoryFragment,
    val bottomSlot: Boolean,
    loaderManager: LoaderManager2,
    maxRequestTime: CorrelatorProvider,
) : BaseNativeAdFragment(
    context,
    loaderManager,
    4,
    maxRequestTime,
    imageLoader
) {
    override fun buildSlotParameters(index: Int): Bundle {
        // With bottomSlot set, the base slot ignores `index`, but `index` is still passed when
        // marking the slot backfilled.
        val slot = if (bottomSlot) {
            AdManager.buildNativeAdPositionSlotBottomParameters()
        } else {
            AdManager.buildNativeAdPositionSlotParameters(index)
        }
        // `backfilled` comes from the base loader and adds the banner backfill marker to the same
        // bundle.
        if (backfilled) {
            AdManager.setTrackerNativeAdSlotBannerBackfilled(slot, index)
        }
        return slot

    }

    override fun onAdsLoaded(result: List<DFPAdEntry?>?) {
        val adapter = feed.feedingAdapter ?: return
        // Only the first entry is used. A null or empty result clears the cover ad.
        val coverAd = if (!result.isNullOrEmpty()) result[0] else null
        // The adapter refreshes only on a real change. Unlike the native path, no view pool is
        // recycled here.
        if (adapter.coverAd != coverAd) {
            adapter.coverAd = coverAd
            adapter.pendingState = coverAd
            adapter.refresh()
        }
    }
}
