package app.dispatch

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.media.AudioManager
import android.os.Process
import android.os.SystemClock
import android.support.v4.media.session.o_2
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.WebSettings

import androidx.appcompat.view.menu.MenuBuilder as l_2
import androidx.leanback.widget.F_2
import androidx.leanback.widget.SearchEditText
import androidx.leanback.widget.VerticalGridView
import androidx.leanback.widget.picker.DatePicker
import androidx.lifecycle.D_2
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.k
import com.jwplayer.ui.views.PlaylistView
import com.zennezo.ui.feeding.PeriodicTicker
import com.zennezo.ui.fragment.EndlessScrollHelper
import com.zennezo.ui.fragment.LoadingStateHelper
import com.zennezo.ui.view.AdsLinearLayout
import com.zennezo.ui.view.DelayedAutoCompleteTextView

import ads.ima.ImaAdSession
import app.actionbar.ToolbarMenuHost
import app.autoscroll.FlingState
import app.dispatch4.ItemRefresher
import app.events.EventHolder
import app.eventtasks.RequestTask
import app.eventtasks.RequestTaskImpl
import app.guard.GuardedCallback
import app.picker.DateRange
import app.player.viewmodel.CountdownPresenter
import app.player.viewmodel.RefreshPresenter
import app.playerbridge.PlayerBridge
import app.queue.TaskRunner
import app.queuelog.TaskLogs
import app.refs.TrackedReference
import app.shared.ReferenceWatcher
import app.uploads.UploadHolder
import app.uploadtasks.UploadRequest
import app.uploadtasks.UploadRequestImpl
import app.volume.VolumeObserver
import app.volume.VolumeUpdater
import app.work.DeferredAction

import java.lang.ref.ReferenceQueue
import java.util.ArrayDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level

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
            1 -> {
                val runner = target as TaskRunner
                while (true) {
                    // The next task is taken under the runner's lock; a null task ends the loop
                    // and this run.
                    val task = synchronized(runner) { runner.nextTask() } ?: return
                    val queue = task.queue!!
                    val loggable = TaskRunner.logger.isLoggable(Level.FINE)
                    // startNs is only read when logging is enabled, so -1 never reaches the
                    // duration.
                    var startNs = -1L
                    if (loggable) {
                        startNs = System.nanoTime()
                        TaskLogs.log(task, queue, "starting")
                    }
                    var completedNormally = false
                    try {
                        var ran = false
                        try {
                            TaskRunner.runTask(runner, task)
                            ran = true
                        } finally {
                            // A crashing task hands the queues over to another thread.
                            if (!ran) (runner.backend.executor as ThreadPoolExecutor).execute(this)
                        }
                        // Only reached when runTask returned, so a thrown task is logged as a
                        // failed run.
                        completedNormally = true
                    } finally {
                        if (loggable) {
                            val elapsed = TaskLogs.formatDuration(System.nanoTime() - startNs)
                            if (completedNormally) {
                                TaskLogs.log(task, queue, "finished run in " + elapsed)
                            } else {
                                TaskLogs.log(task, queue, "failed a run in " + elapsed)
                            }
                        }
                    }
                }
            }
            2 -> {
                val refresher = target as ItemRefresher
                // The flag is cleared before refresh(), so a request raised while refreshing is
                // not dropped as already pending.
                refresher.refreshPending = false
                refresher.refresh()
            }
            3 -> {
                val scheduler = (target as EventHolder).scheduler
                val task: RequestTask = RequestTaskImpl(scheduler)
                val queue = scheduler.queue as o_2
                task.owner = queue
                (queue.c as ArrayDeque<Any>).add(task)
                // Start the queue when nothing is running yet.
                if (queue.d == null) {
                    queue.j()
                }
            }
            4 -> {
                // The priority stays on this thread after the target returns.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                (target as Runnable).run()
            }
            5 -> {
                val watcher = target as ReferenceWatcher
                while (true) {
                    try {
                        while (true) {
                            // remove() blocks until a reference is enqueued, so this loop never
                            // returns on its own.
                            watcher.cleanUp((watcher.queue as ReferenceQueue<*>).remove() as TrackedReference)
                        }
                    } catch (e: InterruptedException) {
                        // Restores the interrupt flag that remove() cleared when it threw.
                        Thread.currentThread().interrupt()
                    }
                }
            }
            6 -> {
                val state = target as FlingState
                if (state.animating) {
                    val scroller = state.scroller
                    // A reset restarts the ramp from now, with no stop time set.
                    if (state.needsReset) {
                        state.needsReset = false
                        val now = AnimationUtils.currentAnimationTimeMillis()
                        scroller.startTime = now
                        scroller.stopTime = -1L
                        scroller.lastDeltaTime = now
                        scroller.stopValue = 0.5f
                    }
                    // Stops once a stop time is set and its ramp-down has also passed, or when the
                    // list can no longer scroll.
                    if (scroller.stopTime > 0L &&
                        AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration ||
                        !state.canScroll()
                    ) {
                        state.animating = false
                    } else {
                        val view = state.targetView
                        if (state.needsCancel) {
                            state.needsCancel = false
                            val uptimeMillis = SystemClock.uptimeMillis()
                            // The cancel event ends any touch the target view is still tracking,
                            // so that touch does not fight the scroll.
                            val event = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0)
                            view.onTouchEvent(event)
                            event.recycle()
                        }
                        // A zero lastDeltaTime means the scroller was never started.
                        if (scroller.lastDeltaTime == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val now = AnimationUtils.currentAnimationTimeMillis()
                        val value = scroller.valueAt(now)
                        val elapsed = now - scroller.lastDeltaTime
                        scroller.lastDeltaTime = now
                        // Shapes the ramp as 4v - 4v^2 and scales it by the target velocity.
                        val delta = (elapsed * (value * 4.0f + -4.0f * value * value) * scroller.targetVelocity).toInt()
                        state.listView.scrollListBy(delta)
                        // Runs again on the next animation frame until animating is cleared.
                        view.postOnAnimation(this)
                    }
                }
            }
            7 -> {
                val presenter = target as CountdownPresenter
                // With 5 seconds left, the time is shown on five ticks one second apart, and the
                // sixth tick starts playback.
                if (presenter.remainingSeconds > 0) {
                    presenter.showRemainingTime()
                    presenter.remainingSeconds--
                    presenter.handler.postDelayed(this, 1000L)
                } else {
                    presenter.startPlayback(presenter.viewModel.upNext.current())
                    presenter.setCountdownState(0)
                    presenter.resetCountdown()
                }
            }
            8 -> {
                val presenter = target as RefreshPresenter
                presenter.loader.cancel()
                presenter.loader.setLoading(false)
                presenter.refreshed.l(true)
            }
            9 -> {
                val playlistView = target as PlaylistView
                val manager = GridLayoutManager(playlistView.context, 2)
                val recyclerView: RecyclerView = playlistView.d
                recyclerView.removeOnScrollListener(playlistView.f)
                playlistView.h.o = false
                recyclerView.layoutManager = manager
                recyclerView.adapter = playlistView.h
                playlistView.v.setText(playlistView.O)
                playlistView.M.setVisibility(View.VISIBLE)
                playlistView.j.setVerticalScrollBarEnabled(true)
            }
            10 -> {
                val scheduler = (target as UploadHolder).scheduler
                val task: UploadRequest = UploadRequestImpl(scheduler)
                val queue = scheduler.queue as o_2
                task.owner = queue
                (queue.c as ArrayDeque<Any>).add(task)
                // Start the queue when nothing is running yet.
                if (queue.d == null) {
                    queue.j()
                }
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
            12 -> (target as DeferredAction).perform()
            13 -> (target as androidx.customview.widget.h_2).n(0)
            14 -> (target as androidx.leanback.widget.GridLayoutManager).requestLayout()
            15 -> {
                val searchBar = (target as F_2).a
                searchBar.j = true
                searchBar.b.requestFocus()
            }
            16 -> {
                // The search field's keyboard-dismiss listener has no work to do.
            }
            17 -> {
                val data = target as D_2
                // The pending value is taken and replaced by D_2.k under data.a's lock, then
                // passed to l outside the lock.
                val pending = synchronized(data.a) {
                    val value = data.f
                    data.f = D_2.k
                    value
                }
                data.l(pending)
            }
            18 -> {
                val pager = target as ViewPager
                // Sets the pager back to the idle scroll state before populate() rebuilds its
                // pages.
                pager.setScrollState(0)
                pager.populate()
            }
            19 -> {
                val manager = target as k
                manager.c.g(manager)
            }
            20 -> (target as PeriodicTicker).listener?.onTick()
            21 -> ((target as LoadingStateHelper).callbackHolder.fragment as LoadingStateHelper).loadPrevious()
            22 -> {
                val helper = target as EndlessScrollHelper
                val view = helper.recyclerViewRef.get() as RecyclerView?
                if (view != null && view.childCount > 0) {
                    val firstPosition = view.getChildAdapterPosition(view.getChildAt(0))
                    val direction = helper.scrollDirection
                    val holder = helper.callbacks
                    // Load more when the list gets within four items of either end.
                    if (direction > 0) {
                        // With 50 items and 10 children, the next page loads once the first
                        // visible position reaches 36. The loading flag keeps a request from
                        // repeating while one is in flight.
                        if (firstPosition >= view.adapter!!.itemCount - view.childCount - 4 && !helper.loading) {
                            helper.loading = (holder.fragment as LoadingStateHelper).loadNext()
                        }
                    } else if (direction < 0 && firstPosition < 4 && !helper.loading) {
                        helper.loading = (holder.fragment as LoadingStateHelper).loadPrevious()
                    }
                    // The direction is cleared so the same scroll is not handled twice.
                    helper.scrollDirection = 0
                }
            }
            23 -> (target as AdsLinearLayout).requestLayout()
            24 -> DelayedAutoCompleteTextView.performPendingFiltering(target as DelayedAutoCompleteTextView)
            25 -> {
                val session = target as ImaAdSession
                val adJson = session.serialize(session.adInfo, null)
                val bridge = session.playerBridge as PlayerBridge
                // Builds playerInstance.trigger('adViewableImpression', <adJson>); for the page's
                // player to run.
                val script = "playerInstance." + ("trigger('adViewableImpression', " + adJson + ");")
                bridge.scriptRunner.evaluate(script, true)
            }
            26 -> {
                val host = target as ToolbarMenuHost
                val callback = host.windowCallback
                val menu = host.getMenu()
                val menuBuilder = menu as? l_2
                // Item-change dispatch is held back while the menu is rebuilt. The finally block
                // always resumes it, even if a callback throws.
                menuBuilder?.stopDispatchingItemsChanged()
                try {
                    menu.clear()
                    // If either callback declines, the menu is left empty.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear()
                    }
                } finally {
                    menuBuilder?.startDispatchingItemsChanged()
                }
            }
            27 -> {
                val picker = target as DatePicker
                val columns = intArrayOf(picker.R, picker.Q, picker.S)
                var atMin = true
                var atMax = true
                // Columns are visited from the last index to the first. A column is bounded by V
                // or W only while every field visited before it sits exactly on that bound;
                // otherwise the calendar's actual minimum or maximum applies.
                for (index in 2 downTo 0) {
                    val columnIndex = columns[index]
                    // A negative index means that column is not shown.
                    if (columnIndex < 0) continue
                    val field = DatePicker.c0[index]
                    val range = picker.c[columnIndex] as DateRange
                    val minChanged: Boolean
                    if (atMin) {
                        val min = picker.V.get(field)
                        if (min == range.min) {
                            minChanged = false
                        } else {
                            range.min = min
                            minChanged = true
                        }
                    } else {
                        val actualMinimum = picker.a0.getActualMinimum(field)
                        if (actualMinimum == range.min) {
                            minChanged = false
                        } else {
                            range.min = actualMinimum
                            minChanged = true
                        }
                    }
                    val maxChanged: Boolean
                    if (atMax) {
                        val max = picker.W.get(field)
                        if (max == range.max) {
                            maxChanged = false
                        } else {
                            range.max = max
                            maxChanged = true
                        }
                    } else {
                        val actualMaximum = picker.a0.getActualMaximum(field)
                        if (actualMaximum == range.max) {
                            maxChanged = false
                        } else {
                            range.max = actualMaximum
                            maxChanged = true
                        }
                    }
                    atMin = atMin && picker.a0.get(field) == picker.V.get(field)
                    atMax = atMax && picker.a0.get(field) == picker.W.get(field)
                    if (minChanged || maxChanged) {
                        picker.a(columns[index], range)
                    }
                    val position = columns[index]
                    val current = picker.a0.get(field)
                    val column = picker.c[position] as DateRange
                    if (column.value != current) {
                        column.value = current
                        val grid = picker.b[position] as VerticalGridView?
                        grid?.setSelectedPosition(current - (picker.c[position] as DateRange).min)
                    }
                }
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
                observer.updatePending.set(false)
                // getAndSet swaps in the new volume atomically, and listeners are posted only when
                // the value actually changed.
                if ((observer.lastVolume.getAndSet(volume) as Float) != volume) {
                    observer.handler.post(VolumeUpdater(this, volume))
                }
            }
        }
    }
}
