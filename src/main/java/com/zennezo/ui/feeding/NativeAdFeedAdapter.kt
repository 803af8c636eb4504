package com.zennezo.ui.feeding

import android.content.Context
import android.os.Bundle
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry
import app.imageloader.ImageLoader
import com.zennezo.ad.AdManager
import com.zennezo.ad.CorrelatorProvider

class NativeAdFeedAdapter(
    context: Context,
    imageLoader: ImageLoader,
    val host: JournalHistoryTimelineFragment,
    lm: o0.f_2,
    correlatorProvider: CorrelatorProvider
) : BaseNativeAdFragment(
    context, lm, 3, correlatorProvider, imageLoader
) {

    override fun onAdsLoaded(ads: List<DFPAdEntry>) {
        val adapter = host.adapter
        if (adapter != null) {
            // Only the first ad is used. An empty list clears the current entry.
            val dataSource: DFPAdEntry? = if (ads.isNullOrEmpty()) null else ads[0]
            // Items reload only when the entry changes, and pendingToken is set to that same
            // entry.
            if (adapter.dataSource != dataSource) {
                adapter.dataSource = dataSource
                adapter.pendingToken = dataSource
                adapter.reloadItems()
            }
        }
    }

    override fun buildSlotParameters(position: Int): Bundle {
        return AdManager.buildNativeAdPositionSlotParameters(position).apply {
            // Backfilled slots get the extra banner flag added to the same bundle.
            if (backfilled) {
                AdManager.setTrackerNativeAdSlotBannerBackfilled(this, position)
            }
        }
    }
}
