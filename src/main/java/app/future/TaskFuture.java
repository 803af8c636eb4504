package app.future;

import app.taskloader.LoadTask;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs a {@link LoadTask}'s callable. When the task was cancelled before its callable started,
 * the task's result (null) is still posted, so the loader learns that the load ended.
 */
public final class TaskFuture extends FutureTask<Object> {
    public final LoadTask task;

    public TaskFuture(LoadTask task, Callable<Object> callable) {
        super(callable);
        this.task = task;
    }

    @Override
    protected void done() {
        try {
            Object result = get();
            postIfNotStarted(result);
        } catch (InterruptedException e) {
            // Interrupted while waiting for a finished task: nothing to post.
        } catch (ExecutionException e) {
            throw new RuntimeException("An error occurred while executing loadInBackground()", e.getCause());
        } catch (CancellationException e) {
            postIfNotStarted(null);
        }
    }

    public void postIfNotStarted(Object result) {
        if (!task.taskStarted.get()) {
            task.postResult(result);
        }
    }
}
