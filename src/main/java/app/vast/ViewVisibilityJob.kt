package app.vast

import android.view.View
import h9.T_2

class ViewVisibilityJob(private val tracker: AdView) {

    // Waits for the interval, then notifies the ad view if it is still visible.
    suspend fun run() {
        T_2.b(tracker.interval)
        val view = tracker.view
        // A null view, or visibility of INVISIBLE or GONE, skips the callback.
        if (view != null && view.visibility == View.VISIBLE) {
            tracker.onVisible()
        }
    }

}
