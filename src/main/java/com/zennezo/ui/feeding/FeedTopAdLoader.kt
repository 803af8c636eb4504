/*
 * Feeds slot parameters to the base native ad fragment and pushes the first loaded ad entry into
 * the parent fragment's adapter. Parameters come from the bottom or position builder by flag, with
 * backfill tracking added when backfilled is set.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.os.Bundle
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry
import app.imageloader.ImageLoader
import com.zennezo.ad.AdManager
import com.zennezo.ad.CorrelatorProvider
import androidx.loader.app.LoaderManager

internal class FeedTopAdLoader(
    context: Context,
    imageLoader: ImageLoader,
    private val parentFragment: FeedingHistoryTimelineFragment,
    private val bottomSlot: Boolean,
    loaderManager: LoaderManager,
    correlatorProvider: CorrelatorProvider
) : BaseNativeAdFragment(
    context, loaderManager, 3, correlatorProvider,
    imageLoader
) {

    override fun buildSlotParameters(position: Int): Bundle {
        return if (bottomSlot) {
            AdManager.buildNativeAdPositionSlotBottomParameters()
        } else {
            AdManager.buildNativeAdPositionSlotParameters(position)
        }.also { slotParams ->
            if (backfilled) {
                AdManager.setTrackerNativeAdSlotBannerBackfilled(slotParams, position)
            }
        }
    }

    override fun onAdsLoaded(items: List<*>?) {
        parentFragment.adapter?.let { adapter ->
            val d = if (items.isNullOrEmpty()) null else items[0] as DFPAdEntry?
            if (adapter.dfpAd != d) {
                adapter.dfpAd = d
                adapter.pendingState = d
                adapter.refresh()
            }
        }
    }
}
