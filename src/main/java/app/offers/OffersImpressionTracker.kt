/*
 * Tracks offer impressions by marking each seen offer's metrics visible in the fragment's
 * engagement state.
 */
package app.offers

import androidx.lifecycle.LifecycleOwner as v_2
import app.tracking4.TrackingManager
import app.util.ListUtils
import impression.ElementImpressionTracker
import impression.Impression

/**
 * Construction throws NullPointerException if trackingManager or lifecycleOwner is null.
 */
class OffersImpressionTracker(private val fragment: OffersFragment, trackingManager: TrackingManager?, lifecycleOwner: v_2?, listener: ListUtils) :
    ElementImpressionTracker("OffersImpressionTracker", trackingManager!!, fragment, lifecycleOwner!!, listener) {

    // Nothing to clear
    override fun clear() {
    }

    /**
     * Metrics are created for an impression id seen for the first time.
     */
    override fun track(entry: Impression) {
        (fragment.viewModel.engagementTracker.data as OffersState).getOrCreateMetrics(entry.impressionId).visible = true
    }
}
