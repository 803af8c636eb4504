package app.dispatch

import android.content.Context
import android.os.Process
import android.webkit.WebSettings

import androidx.recyclerview.widget.RecyclerView

import com.zennezo.ui.feeding.PeriodicTicker
import com.zennezo.ui.fragment.EndlessScrollHelper
import com.zennezo.ui.fragment.LoadingStateHelper
import com.zennezo.ui.view.AdsLinearLayout
import com.zennezo.ui.view.DelayedAutoCompleteTextView

import app.feed.ui.DeferredAction


/**
 * Runs one of several posted tasks against [target], picked by [kind].
 */
class TaskDispatcher(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            4 -> {
                // The priority stays on this thread after the target returns.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                (target as Runnable).run()
            }
            12 -> (target as DeferredAction).run()
            20 -> (target as PeriodicTicker).callback?.onTick()
            21 -> ((target as LoadingStateHelper).owner.target as EndlessScrollHelper).loadLastPage()
            22 -> {
                val helper = target as LoadingStateHelper
                val view = helper.listenerRef?.get() as RecyclerView?
                if (view != null && view.childCount > 0) {
                    val firstPosition = view.getChildAdapterPosition(view.getChildAt(0))
                    // The scroll summed through the loading-state function since the last run.
                    val direction = helper.retryCount
                    val pages = helper.owner.target as EndlessScrollHelper
                    // Load more when the list gets within four items of either end.
                    if (direction > 0) {
                        // With 50 items and 10 children, the next page loads once the first
                        // visible position reaches 36. The loading flag keeps a request from
                        // repeating while one is in flight.
                        if (firstPosition >= view.adapter!!.itemCount - view.childCount - 4 && !helper.loading) {
                            helper.loading = pages.loadNextPage()
                        }
                    } else if (direction < 0 && firstPosition < 4 && !helper.loading) {
                        helper.loading = pages.loadLastPage()
                    }
                    // The sum is cleared so the same scroll is not handled twice.
                    helper.retryCount = 0
                }
            }
            23 -> (target as AdsLinearLayout).requestLayout()
            24 -> DelayedAutoCompleteTextView.filterIfChanged(target as DelayedAutoCompleteTextView)
            // The result is unused; the call only loads the default user agent.
            28 -> WebSettings.getDefaultUserAgent(target as Context)
            else -> throw IllegalArgumentException("Unknown task kind: $kind")
        }
    }
}
