/*
 * Routes throttled content changes to one of six kinds of owner. Each constructor fixes a kind
 * code, holds its owner weakly, sets a throttle interval and gives its superclass a Handler on the
 * main looper. onThrottledChange switches on that code and calls the owner's own reload, restart
 * or dismiss step. A branch does nothing once its owner has been collected or is not in a state to
 * act.
 */
package app.community2

import android.os.Handler
import android.os.Looper
import app.sync2.ThrottledContentObserver
import com.zennezo.ui.FilterMenuController
import com.zennezo.ui.fragment.SettingsFragment2
import com.zennezo.ui.fragment.discover.CommunityDiscoverFragment
import com.zennezo.ui.feeding.FeedingHistoryTimelineFragment
import com.zennezo.ui.feeding.JournalHistoryTimelineFragment
import app.dialog2.ProgressDialogFragment
import java.lang.ref.WeakReference

class DelayedRefreshObserver : ThrottledContentObserver {

    val kind: Int
    /**
     * The reference is weak so that a registered observer does not keep a destroyed fragment,
     * dialog or controller alive, and every branch null-checks get().
     */
    val owner: WeakReference<Any>

    constructor(target: CommunityDiscoverFragment) : super(Handler(Looper.getMainLooper())) {
        kind = 0
        owner = WeakReference<Any>(target)
        // The fragment reloads use 500, while the filter controller and the progress dialog use
        // 100.
        throttleMillis = 500L
    }

    constructor(target: FilterMenuController) : super(Handler(Looper.getMainLooper())) {
        kind = 1
        owner = WeakReference<Any>(target)
        throttleMillis = 100L
    }

    constructor(target: ProgressDialogFragment) : super(Handler(Looper.getMainLooper())) {
        kind = 4
        owner = WeakReference<Any>(target)
        throttleMillis = 100L
    }

    constructor(target: JournalHistoryTimelineFragment) : super(Handler(Looper.getMainLooper())) {
        kind = 3
        owner = WeakReference<Any>(target)
        throttleMillis = 500L
    }

    constructor(target: FeedingHistoryTimelineFragment) : super(Handler(Looper.getMainLooper())) {
        kind = 2
        owner = WeakReference<Any>(target)
        throttleMillis = 500L
    }

    /** The settings' children list: a change of the children table reloads it. */
    constructor(target: SettingsFragment2) : super(Handler(Looper.getMainLooper())) {
        kind = 5
        owner = WeakReference<Any>(target)
        throttleMillis = 500L
    }

    override fun onThrottledChange() {
        // Kind 4 is set only by the ProgressDialogFragment constructor, and it is the one value
        // that reaches the else branch.
        when (kind) {
            0 -> {
                val fragment = owner.get() as CommunityDiscoverFragment?
                if (fragment != null && fragment.context != null) {
                    fragment.reloadFeed()
                }
            }
            1 -> {
                val controller = owner.get() as FilterMenuController?
                if (controller != null && !controller.isInPauseState) {
                    // Loader id 1 is restarted with the controller's own callbacks. While the
                    // controller is paused, the change is dropped rather than queued.
                    loader2.LoaderManager.getInstance(controller.activity).restartLoader(1, null, controller.loaderCallbacks)
                }
            }
            2 -> {
                val fragment = owner.get() as FeedingHistoryTimelineFragment?
                if (fragment != null) {
                    fragment.refreshHistory()
                }
            }
            3 -> {
                val fragment = owner.get() as JournalHistoryTimelineFragment?
                if (fragment != null) {
                    fragment.reloadFeed()
                }
            }
            5 -> {
                val fragment = owner.get() as SettingsFragment2?
                // The children loader is restarted, and the rows rebuilt from the stored child.
                if (fragment != null && fragment.view != null) {
                    fragment.loadProfile(true, true)
                }
            }
            else -> {
                val dialog = owner.get() as ProgressDialogFragment?
                if (dialog != null && dialog.isAdded) {
                    dialog.dismiss()
                }
            }
        }
    }

}
