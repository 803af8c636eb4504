/*
 * Executor that hands each runnable to a target chosen by mode: 0 posts it to an Android Handler,
 * and any other value enqueues it on a DefaultTaskQueue.
 */
package app.background;

import android.os.Handler;

import java.util.concurrent.Executor;

import app.network2.DefaultTaskQueue;

public final class HandlerExecutor implements Executor {
    public final int mode;
    public final Object target;

    /**
     * The target must match the mode, because execute casts it to Handler for 0 and to
     * DefaultTaskQueue otherwise; a mismatch fails with ClassCastException on the first execute.
     */
    public HandlerExecutor(Object obj, int mode) {
        this.mode = mode;
        this.target = obj;
    }

    @Override
    public final void execute(Runnable runnable) {
        int i = this.mode;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((Handler) obj).post(runnable);
                return;
            default:
                ((DefaultTaskQueue) obj).enqueue(runnable);
                return;
        }
    }
}
