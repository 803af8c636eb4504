package app.dialog2

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.Lifecycle

/**
 * Schedules auto advance through a sequence of pages, each shown for [intervalMs]. Starts when the host
 * is resumed and resets when it is paused.
 *
 * @param lifecycle the host's [Lifecycle]
 * @param isAutoAdvanceAllowed tells if auto advance is allowed for the current page
 * @param hasNext tells if moving forward is possible from the current page
 * @param onMove handed to the task scheduled while a next page exists
 * @param onComplete handed to the task scheduled when no next page exists
 */
class AutoAdvanceController(
    val lifecycle: Lifecycle,
    val isAutoAdvanceAllowed: () -> Boolean,
    val hasNext: () -> Boolean,
    onMove: () -> Unit,
    onComplete: () -> Unit,
) {

    var startTime = 0L

    var elapsedTime = 0L

    var running = false

    var finished = false

    var pendingTask: Runnable? = null

    val handler = Handler(Looper.getMainLooper())

    /**
     * Task kind 0 runs onMove, and kind 1 runs onComplete.
     */
    val advanceTask: AutoAdvanceTask? = AutoAdvanceTask(this, onMove, 0)

    val completeTask: AutoAdvanceTask? = AutoAdvanceTask(this, onComplete, 1)

    /**
     * Delay per page in milliseconds, 10 seconds by default.
     */
    var intervalMs = 10 * 1000L

    /**
     * Registering here ties start and reset to the host lifecycle from construction on.
     */
    init {
        lifecycle.addObserver(DelegateLifecycleObserver(this, 0))
    }

    /**
     * Each start schedules with zero elapsed time, i.e. a full interval. Nothing is scheduled when
     * auto advance is not allowed.
     */
    fun start() {
        if (isAutoAdvanceAllowed.invoke()) {
            if (hasNext.invoke()) {
                schedule(advanceTask, 0L)
            } else {
                schedule(completeTask, 0L)
            }
        }
    }

    /**
     * No-op when not running. Otherwise it removes both tasks and adds the time since the last
     * schedule to elapsedTime.
     */
    fun pause() {
        val wasRunning = running
        running = false
        if (wasRunning) {
            val h = handler
            advanceTask?.let { h.removeCallbacks(it) }
            completeTask?.let { h.removeCallbacks(it) }
            elapsedTime += SystemClock.elapsedRealtime() - startTime
        }
    }

    /**
     * Keeps at most one pending task by removing the previous one first. The delay is intervalMs -
     * elapsed clamped to [0, intervalMs]: for 10000 ms, an elapsed 4000 gives 6000 and an elapsed
     * 12000 gives 0. A null task is ignored.
     */
    fun schedule(task: Runnable?, elapsed: Long) {
        if (task != null) {
            val t = pendingTask
            val h = handler
            t?.let {
                h.removeCallbacks(it)
            }
            pendingTask = task
            startTime = SystemClock.elapsedRealtime()
            elapsedTime = elapsed
            h.postDelayed(task, (intervalMs - elapsed).coerceIn(0L, intervalMs))
            running = true
        }
    }

    /**
     * Clears all timing state and removes both tasks. This runs on every host pause.
     */
    fun reset() {
        startTime = 0
        elapsedTime = 0
        running = false
        finished = false
        pendingTask = null

        val h = handler
        advanceTask?.let { h.removeCallbacks(it) }
        completeTask?.let { h.removeCallbacks(it) }
    }
}
