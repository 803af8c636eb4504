package app.callbacks;

import android.os.Binder;
import android.os.Process;

import androidx.core.os.OperationCanceledException;

import app.taskloader.LoadTask;

import java.util.concurrent.Callable;

/**
 * The background part of a task. Mode 1, the only one, runs a loader's load for its
 * {@link LoadTask} and posts the result back to the main thread.
 */
public final class TaskCallable implements Callable<Object> {
    public final LoadTask task;
    public final int mode;

    public TaskCallable(LoadTask task, int mode) {
        this.task = task;
        this.mode = mode;
    }

    @Override
    public Object call() {
        task.taskStarted.set(true);
        Object result = null;
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            try {
                result = task.owner.onLoadInBackground();
            } catch (OperationCanceledException e) {
                // A load that was cancelled may end this way; any other is a failure.
                if (!task.cancelRequested.get()) {
                    throw e;
                }
            }
            Binder.flushPendingCommands();
        } catch (Throwable t) {
            task.cancelRequested.set(true);
            throw t;
        } finally {
            task.postResult(result);
        }
        return result;
    }
}
