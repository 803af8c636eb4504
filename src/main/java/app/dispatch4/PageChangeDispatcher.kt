/*
 * Adapts a ViewPager2 page callback to one of several reactions chosen by an integer code, with
 * target holding the object the reaction works on. The no-argument constructor builds the callback
 * list for code 1. The two-argument constructor takes any code, and the target's type must match
 * it or the branch's cast throws. Scroll and scroll-state events matter only for code 1, while
 * page selection can also restart an auto-advance controller or toggle a navigateTop view.
 */
package app.dispatch4

import android.view.View
import app.dialog2.AutoAdvanceController
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback as PageCallback
import com.zennezo.ui.feeding.FeedingTabsFragment
import com.zennezo.ui.feeding.FeedingTrackerFragment
import java.util.ArrayList
import java.util.ConcurrentModificationException

// Page change callback whose behaviour is picked by [kind]; kind 1 forwards every event to a list of callbacks.
// Only kinds 1 to 4 are created (kind 0's consent poller and the last kind's holder had no creator).
class PageChangeDispatcher : PageCallback {
    val kind: Int
    val target: Any?

    constructor() : super() {
        this.kind = 1
        // The capacity of 3 only sizes the list initially; more callbacks can still be added.
        this.target = ArrayList<PageCallback>(3)
    }

    constructor(target: Any?, type: Int) : super() {
        this.kind = type
        this.target = target
    }

    override fun onPageScrollStateChanged(scrollState: Int) {
        when (kind) {
            1 -> {
                try {
                    for (i in target as ArrayList<PageCallback>) {
                        i.onPageScrollStateChanged(scrollState)
                    }
                } catch (e: ConcurrentModificationException) {
                    throw IllegalStateException(
                        "Adding and removing callbacks during dispatch to callbacks is not supported",
                        e
                    )
                }
            }
        }
    }

    /**
     * Codes other than 1 ignore scrolling.
     */
    override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
        when (kind) {
            1 -> {
                try {
                    for (i in target as ArrayList<PageCallback>) {
                        i.onPageScrolled(position, offset, offsetPixels)
                    }
                } catch (e: ConcurrentModificationException) {
                    throw IllegalStateException(
                        "Adding and removing callbacks during dispatch to callbacks is not supported",
                        e
                    )
                }
            }
        }
    }

    override fun onPageSelected(position: Int) {
        when (kind) {
            1 -> {
                try {
                    for (i in target as ArrayList<PageCallback>) {
                        i.onPageSelected(position)
                    }
                } catch (e: ConcurrentModificationException) {
                    throw IllegalStateException(
                        "Adding and removing callbacks during dispatch to callbacks is not supported",
                        e
                    )
                }
            }
            2 -> {
                val b = target as AutoAdvanceController
                // This runs on every selection, so the controller is reset and restarted whenever
                // the page changes.
                b.reset()
                b.start()
            }
            3 -> {
                val tracker: FeedingTrackerFragment = target as FeedingTrackerFragment
                // Selecting page 0 shows navigateTop; selecting page 2 hides it.
                tracker.navigateTop.visibility = when (position) {
                    0 -> View.VISIBLE
                    else -> View.GONE
                }
            }
            4 -> {
                val fragment = target as FeedingTabsFragment
                // Unlike code 3, only page 1 shows navigateTop here, and page 0 hides it.
                fragment.navigateTop.visibility = when (position) {
                    1 -> View.VISIBLE
                    else -> View.GONE
                }
            }
        }
    }
}
