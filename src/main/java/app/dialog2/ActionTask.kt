/*
 * Sends each periodic tick to one target object, and kind decides how the target is cast and
 * refreshed. Kind 0 works out auto-advance progress and pushes it to the ticker's callbacks. Kinds
 * 1, 2, 3 and 7 redraw a feeding screen, the mini timer view or the notification from the current
 * timer state. The other kinds pass the tick on to the target's observer list, and any kind above
 * 8 takes the final branch. The target must have the type its kind expects, or the cast throws
 * ClassCastException.
 */
package app.dialog2

import android.os.SystemClock
import com.vungle.ads.internal.util.e_2
import com.zennezo.ui.feeding.BaseFeedingEditFragment
import com.zennezo.ui.feeding.BreastFeedingNotification
import com.zennezo.ui.feeding.BreastFeedingPanelFragment
import com.zennezo.ui.feeding.FeedingHistoryFragment
import com.zennezo.ui.feeding.FeedingHistoryTimelineFragment
import com.zennezo.ui.feeding.JournalHistoryTimelineFragment
import com.zennezo.ui.feeding.MiniTimerView
import com.zennezo.ui.feeding.TickListener
import com.zennezo.ui.feeding.TrackerActivity
import com.zennezo.ui.fragment.ParentingFeedFragment
import kotlin.math.min

class ActionTask(
    val target: Any,
    val kind: Int
) : TickListener {

    override fun onTick() {
        when (kind) {
            0 -> {
                val ticker = target as AutoAdvanceTicker
                val autoAdvanceController = ticker.autoAdvanceController
                // Fraction of the interval that has elapsed, capped at 1.
                val progress = when {
                    autoAdvanceController.finished -> 1f
                    autoAdvanceController.startTime == 0L -> 0f
                    else -> {
                        // While running, the current run's span is added to the time saved from
                        // earlier runs. While paused, only the saved time counts.
                        val total = if (autoAdvanceController.running) {
                            SystemClock.elapsedRealtime() -
                                    autoAdvanceController.startTime +
                                    autoAdvanceController.elapsedTime
                        } else {
                            autoAdvanceController.elapsedTime
                        }
                        // Clamping to intervalMs keeps progress at 1 once the interval is overrun,
                        // instead of letting it go past 1.
                        val totalElapsed = min(total, autoAdvanceController.intervalMs)
                        val remaining = autoAdvanceController.intervalMs - totalElapsed
                        1f - remaining.toFloat() / autoAdvanceController.intervalMs
                    }
                }

                // Each registered listener receives progress through the NO_OP operation, which
                // calls onValueChanged.
                ticker.callbacks.notifyObservers(AutoAdvanceTicker.NO_OP, progress)
            }
            1 -> {
                val fragment = target as BaseFeedingEditFragment<*, *>
                // Only an attached screen whose entry is not created yet follows the clock; once
                // the entry exists (new or edited) it keeps its time.
                if (fragment.host != null && fragment.session == null) {
                    val time = fragment.sessionTime
                    fragment.sessionController.updateViews(time)
                }
            }
            2 -> {
                val fragment = target as BreastFeedingPanelFragment
                if (fragment.host != null) {
                    // A live timer session drives the whole panel. Without one, the panel only
                    // shows the current date and time.
                    val session = fragment.timerBinder?.getState()
                    if (session != null) {
                        fragment.updateViews(session)
                    } else {
                        val currentTimeMillis = System.currentTimeMillis()
                        fragment.dateView.text = fragment.dateFormat.format(currentTimeMillis)
                        fragment.timeView.text = fragment.timeFormat.format(currentTimeMillis)
                    }
                }
            }
            3 -> {
                val view = target as MiniTimerView
                val session = view.timerBinder?.getState()
                // The view repaints only while either side is running, so a stopped session keeps
                // its last drawn state.
                if (session != null && (session.leftTimer.isRunning || session.rightTimer.isRunning)) {
                    view.showSession(session)
                }
            }
            // Kinds 4 to 6 and 8 carry no state of their own and only forward the tick to the
            // target's observers.
            4 -> (target as FeedingHistoryFragment).logger.notifyObservers(e_2(4), null)
            5 -> (target as FeedingHistoryTimelineFragment).tickCallbacks.notifyObservers(e_2(5), null)
            6 -> (target as JournalHistoryTimelineFragment).observers.notifyObservers(e_2(6), null)
            7 -> {
                val notification = target as BreastFeedingNotification
                val context = notification.mContext
                val builder = notification.mBuilder
                // Nothing is posted until both the context and the builder have been set on the
                // notification.
                if (context != null && builder != null) {
                    val session = notification.mSession
                    if (session != null && (session.leftTimer.isRunning || session.rightTimer.isRunning)) {
                        val views = notification.buildRemoteViews(context, session)
                        builder.setCustomContentView(views)
                        builder.setCustomBigContentView(views)
                        // The notification is reposted with a null tag and the fixed id 3584, so
                        // each tick replaces the shown notification instead of adding a new one.
                        notification.mNotificationManager.notify(null, 3584, builder.build())
                    }
                }
            }
            8 -> (target as TrackerActivity).tickListeners.notifyObservers(e_2(9), null)
            else -> (target as ParentingFeedFragment).tickListeners.notifyObservers(e_2(9), null)
        }
    }
}
