/*
 * Forwards lifecycle events according to kind. Kind 0 treats the target as an
 * AutoAdvanceController, starting it on resume and resetting it on pause. Any other kind treats
 * the target as a DialogTrackingManagerDelegate and updates screen tracking. A target of the wrong
 * type throws ClassCastException.
 */
package app.dialog2

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.tracking4.TrackingHelper

class DelegateLifecycleObserver(
    val target: Any,
    val kind: Int
) : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) {
        when (kind) {
            0 -> (target as AutoAdvanceController).start()
            else -> (target as DialogTrackingManagerDelegate).apply {
                val f = fragment
                // Tracks only while the fragment is both resumed and menu-visible, and the screen
                // tracker is cleared and rebound only if TrackingHelper allows it.
                if (f.isResumed && f.isMenuVisible) {
                    trackingManager2.setCurrentScreen2(
                        trackingInfo.description,
                        trackingInfo.subtitle)

                    if (!tracked) {
                        tracked = true
                    }

                    if (TrackingHelper.shouldTrackScreen(trackingManager2, trackingInfo)) {
                        screenTracker.clearState()
                        screenTracker.bindTo(this)
                    }
                }
            }
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        when (kind) {
            0 -> (target as AutoAdvanceController).reset()
            else -> (target as DialogTrackingManagerDelegate).apply {
                // A paused fragment whose menu is still visible keeps its tracked state.
                if (!fragment.isMenuVisible) {
                    tracked = false
                    screenTracker.clearState()
                }
            }
        }
    }
}
