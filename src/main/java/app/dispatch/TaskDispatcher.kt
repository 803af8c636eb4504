package app.dispatch

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.media.AudioManager
import android.os.Process
import android.webkit.WebSettings

import androidx.recyclerview.widget.RecyclerView

import com.zennezo.ui.feeding.PeriodicTicker
import com.zennezo.ui.fragment.EndlessScrollHelper
import com.zennezo.ui.fragment.LoadingStateHelper
import com.zennezo.ui.view.AdsLinearLayout
import com.zennezo.ui.view.DelayedAutoCompleteTextView

import ads.ima.ImaAdSession
import app.guard.GuardedCallback
import app.volume.VolumeObserver
import app.volume.VolumeUpdater
import app.feed.ui.DeferredAction


/**
 * Runs one of several posted tasks against [target], picked by [kind].
 */
class TaskDispatcher(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val host = target as PlayerViewHost
                val view = host.playerView
                val context = view.context
                var viewable = false
                if (view.isShown && context is Activity) {
                    val windowManager = context.windowManager
                    if (windowManager != null) {
                        val size = Point()
                        windowManager.defaultDisplay.getSize(size)
                        val screen = Rect(0, 0, size.x, size.y)
                        val visible = Rect()
                        view.getGlobalVisibleRect(visible, Point())
                        if (visible.intersect(screen)) {
                            // Compares the on-screen area with 49% of the full view area; a
                            // 100x200 view needs at least 9800 visible pixels to count as
                            // viewable.
                            val visibleArea = (visible.bottom - visible.top) * (visible.right - visible.left)
                            // Viewable once at least 49% of the view is on screen.
                            viewable = visibleArea >= view.width * view.height * 0.49f
                        }
                    }
                }
                val previous = host.viewable
                // A null previous value means this is the first check, so the first result is
                // always reported.
                if (previous == null || viewable != previous) {
                    host.notifyViewable(viewable)
                    host.viewable = viewable
                }
                host.viewable = viewable
                // Re-posts itself every 500 ms, so the check keeps running until the callback is
                // removed from the handler.
                host.handler.postDelayed(this, 500L)
            }
            4 -> {
                // The priority stays on this thread after the target returns.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                (target as Runnable).run()
            }
            11 -> {
                val guard = target as GuardedCallback
                // Only the first run calls the callback; later runs do nothing while fired stays
                // true.
                if (!guard.fired) {
                    guard.fired = true
                    guard.callback?.run()
                }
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
            25 -> {
                // The ad's viewable impression (GuardedCallback's callback): the ad that started
                // last, triggered in the player's page.
                val session = target as ImaAdSession
                session.bridge.onAdViewableImpression(session.buildEventJson(session.lastAd, null))
            }
            // The result is unused; the call only loads the default user agent.
            28 -> WebSettings.getDefaultUserAgent(target as Context)
            else -> {
                val observer = target as VolumeObserver
                val audioManager = observer.audioManager
                val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                val streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                var volume: Float
                if (streamMaxVolume > 0 && streamVolume > 0) {
                    // A stream volume of 7 out of 15 gives about 0.467. The result is clamped to
                    // 1, and a zero or negative reading gives 0.
                    volume = streamVolume.toFloat() / streamMaxVolume
                    if (volume > 1.0f) {
                        volume = 1.0f
                    }
                } else {
                    volume = 0.0f
                }
                // The pending flag is cleared before the comparison, so a change arriving after
                // this point schedules another update.
                observer.pending.set(false)
                // getAndSet swaps in the new volume atomically, and listeners are posted only when
                // the value actually changed.
                if ((observer.lastVolume.getAndSet(volume) as Float) != volume) {
                    observer.handler.post(VolumeUpdater(this, volume))
                }
            }
        }
    }
}
