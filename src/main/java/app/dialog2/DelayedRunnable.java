/*
 * Fires when an AutoAdvanceController's timer expires. It clears the owner's timing state and
 * marks it finished, then runs the callback only if the owner's lifecycle is at least STARTED.
 * Mode 0 also calls start() on the owner after the callback, so the cycle repeats; any other mode
 * fires once.
 */
package app.dialog2;

import kotlin.jvm.functions.Function0;

public final class DelayedRunnable implements Runnable {
    public final AutoAdvanceController owner;
    public final Function0 callback;
    public final int mode;

    public DelayedRunnable(AutoAdvanceController owner, Function0 callback, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                AutoAdvanceController owner = this.owner;
                // The reset runs even when the callback is skipped, so an owner below STARTED is
                // left finished and not running.
                owner.startTime = 0L;
                owner.elapsedTime = 0L;
                owner.running = false;
                owner.finished = true;
                if (owner.getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
                    this.callback.invoke();
                    owner.start();
                    return;
                }
                return;
            }
            default:
            {
                AutoAdvanceController owner = this.owner;
                owner.startTime = 0L;
                owner.elapsedTime = 0L;
                owner.running = false;
                owner.finished = true;
                if (owner.getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
                    this.callback.invoke();
                    return;
                }
                return;
            }
        }
    }
}
