/*
 * Holds what a DialogBase needs for screen tracking and provides a DelegateLifecycleObserver of
 * kind 1 that routes resume and pause back to it. The tracked flag survives recreation through
 * saved state.
 */
package app.dialog2

import android.os.Bundle
import app.dialog.DialogTrackingDelegate
import app.helpers.AppHelpers
import app.tracking4.TrackedScreen
import app.tracking4.TrackingManager
import com.zennezo.ui.TrackingBaseActivity

/**
 * Tracks the screen of a [DialogBase] while it is resumed and its menu is visible.
 */
class DialogTrackingManagerDelegate internal constructor(
    val fragment: DialogBase,
    savedInstanceState: Bundle?,
    val trackingInfo: DialogTrackingDelegate,
    val trackingHost: TrackedScreen,
    val screenTracker: AppHelpers
) {

    /**
     * False when there is no saved state or the flag was not saved there.
     */
    var tracked = savedInstanceState != null
            && savedInstanceState.getBoolean("DialogTrackingManagerDelegate.IS_TRACKED")

    val lifecycleObserver = DelegateLifecycleObserver(this, 1)

    /**
     * Throws ClassCastException when the host is not a TrackingBaseActivity.
     */
    val trackingManager2: TrackingManager
            get() = (trackingHost as TrackingBaseActivity).tracker
}
