/*
 * Bridges native ad loading to the journal timeline host's adapter. When ads arrive, only the
 * first entry is used: it is set as the adapter's data source and pending token, and items reload
 * only if it differs from the current source. Slot parameters come from AdManager, with a backfill
 * marker added when backfilled is set.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.os.Bundle
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry
import app.imageloader.ImageLoader
import com.zennezo.ad.AdManager
import com.zennezo.ad.CorrelatorProvider
import androidx.loader.app.LoaderManager

class NativeAdFeedAdapter(
    context: Context,
    imageLoader: ImageLoader,
    val host: JournalHistoryTimelineFragment,
    lm: LoaderManager,
    correlatorProvider: CorrelatorProvider
) : BaseNativeAdFragment(
    context, lm, 3, correlatorProvider, imageLoader
) {

    override fun onAdsLoaded(ads: List<*>?) {
        val adapter = host.adapter
        if (adapter != null) {
            // A null or empty list clears the ad by setting null.
            val dataSource: DFPAdEntry? = if (ads.isNullOrEmpty()) null else ads[0] as DFPAdEntry?
            if (adapter.dataSource != dataSource) {
                adapter.dataSource = dataSource
                adapter.pendingToken = dataSource
                adapter.reloadItems()
            }
        }
    }

    override fun buildSlotParameters(position: Int): Bundle {
        return AdManager.buildNativeAdPositionSlotParameters(position).apply {
            if (backfilled) {
                AdManager.setTrackerNativeAdSlotBannerBackfilled(this, position)
            }
        }
    }
}
