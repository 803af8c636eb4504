package impression

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.tracking4.ContentItem
import app.tracking4.TrackingHelper

/**
 * An implementation of [DefaultLifecycleObserver] for the [tracker].
 * Clears the tracker's registries when the host is destroyed and resets the tracked
 * impressions when the host is started and the screen should be tracked.
 *
 * @param tracker The target instance of [ElementImpressionTracker].
 */
class TrackerLifecycleObserver(private val tracker: ElementImpressionTracker) :
    DefaultLifecycleObserver {

    override fun onDestroy(owner: LifecycleOwner) {
        tracker.entryStorage.unregisterAll()
        tracker.listenerStorage.unregisterAll()
    }

    override fun onStart(owner: LifecycleOwner) {
        if (TrackingHelper.shouldTrackScreen(
                tracker.trackingManager,
                tracker.trackable as ContentItem
            )
        ) {
            // Emptying the recorded ids lets elements seen earlier be tracked again after the host
            // restarts.
            tracker.clear()
        }
    }

}
