/*
 * Watches one view for impressions. attach binds a VisibilityTracker once and hooks the view's
 * attach state, attaching the view registers a pre-draw listener, and each pre-draw re-checks
 * visibility until the tracker holds the impression's id. Detaching the view removes the pre-draw
 * listener and marks the target not visible.
 */
package impression

import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import app.visibility.TrackerStarter
import app.visibility.VisibilityTracker

/**
 * An implementation of [ViewTreeObserver.OnPreDrawListener] used for tracking impressions.
 */
class ViewImpressionListener(
    private val tracker: ElementImpressionTracker,
    private val impressionable: Trackable
) : TrackerStarter, ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    private var target: VisibilityTracker? = null
    /**
     * Long.MIN_VALUE means no check has run yet; otherwise this holds the earliest time of the
     * next check.
     */
    private var checkTime = Long.MIN_VALUE

    override fun attach(target: VisibilityTracker) {
        if (this.target != null) {
            return
        }
        this.target = target

        val view = target.view
        // Removing first keeps the listener from being registered twice on the view.
        view.removeOnAttachStateChangeListener(this)
        view.addOnAttachStateChangeListener(this)
        if (view.isAttachedToWindow) {
            this.onViewAttachedToWindow(view)
        }
    }

    /**
     * Checks if an impression should be tracked. If times allow, then perform the check and update
     * the visibility of the target.
     *
     * @return Always true.
     */
    fun checkThrottledImpression(): Boolean {
        val currentTime = SystemClock.elapsedRealtime()

        // The visibility is checked at most once every 350 ms.
        if (checkTime == Long.MIN_VALUE || currentTime >= checkTime) {
            // A check at 1000 ms sets this to 1350 ms, so a pre-draw at 1200 ms skips the check
            // and one at 1350 ms checks again.
            checkTime = currentTime + 350L
            this.target?.let { target ->
                System.nanoTime()
                val calc = target.calculator
                target.setVisible(calc.isVisible())
            }
        }
        return true
    }

    override fun onPreDraw(): Boolean {
        val id = this.impressionable.getTrackingId()
        if (id != null && !tracker.containsImpression(id)) {
            checkThrottledImpression()
        }
        // Returning true lets the draw go ahead whether or not a check ran.
        return true
    }

    override fun onViewAttachedToWindow(view: View) {
        val observer = view.viewTreeObserver
        if (observer.isAlive) {
            observer.addOnPreDrawListener(this)
        }
    }

    override fun onViewDetachedFromWindow(view: View) {
        val observer = view.viewTreeObserver
        if (observer.isAlive) {
            observer.removeOnPreDrawListener(this)
        }
        this.target?.setVisible(false)
    }

}
