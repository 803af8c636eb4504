package app.feeding.tooltip

import app.dailydeals.CountdownTimer
import app.dailydeals.DealsCountdownTimer

/**
 * Runs one of several deferred tasks on [sub], selected by [sup].
 */
class TaskRunnable(
    val sub: Any,
    val sup: Int,
) :
Runnable {
    /**
     * Each branch casts sub to the type that branch needs. If sup does not match the object's
     * type, a ClassCastException is thrown when the task runs. Only the tasks that live project
     * files create have a branch (0 TrackerTooltipsManager, 1 CountdownTimer); any other value does
     * nothing. Tasks 4-6 and 12-14 were created only by the player SDK's copy (its controls store,
     * ControlsRegistry, PlaybackCoordinator, PlayerEventHub, ProgressTracker), which nothing in the
     * project creates, and are gone with it.
     */
    override fun run() {
        when (sup) {
            0 -> {
                val curtool = (sub as TrackerTooltipsManager).current
                if (curtool != null) {
                    sub.dismissTooltip(curtool)
                }
            }
            1 -> {
                val mCounter = sub as CountdownTimer
                var CONDnitionCounter: Boolean
                synchronized(mCounter.lock) {
                    CONDnitionCounter = !mCounter.started || mCounter.expired
                    // expired is set to the opposite of the decision, so runs alternate. Example:
                    // started=true, expired=false gives false, so expired becomes true and the
                    // countdown restarts. The next run gives true, so expired becomes false,
                    // endTime resets and the loader is notified.
                    mCounter.expired = !CONDnitionCounter
                    if (CONDnitionCounter) {
                        mCounter.endTime = Long.MIN_VALUE
                    }
                }
                if (CONDnitionCounter) {
                    // The loader callback and the restart run after the lock is released, so
                    // neither runs while mCounter.lock is held. This branch also needs sub to be a
                    // DealsCountdownTimer, not just a CountdownTimer.
                    val mloader = (sub as DealsCountdownTimer).loader
                    mloader.onContentChanged()
                } else {
                    mCounter.startCountdown(System.currentTimeMillis() + mCounter.duration)
                }
            }
        }
    }
}
