package app.taskloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.widget.NamedThreadFactory;

/**
 * Runs {@link #loadInBackground()} as a {@link LoadTask} on an executor and delivers the result on
 * the main thread. A load that is cancelled or replaced goes to {@link #onCanceled(Object)}.
 */
public abstract class TaskLoaderBase extends TaskLoader {

    public static final Executor DEFAULT_EXECUTOR = new ThreadPoolExecutor(4, 16, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(128), new NamedThreadFactory(6));

    /**
     * Uptime of the last delivered or cancelled load; the throttle counts from it.
     */
    public long lastLoadTime = -10000;
    public long updateThrottle;
    public Handler handler;
    /**
     * The load that runs or waits to run.
     */
    public LoadTask task;
    /**
     * A cancelled load that has not finished yet; no new load starts before it does.
     */
    public LoadTask cancellingTask;

    public TaskLoaderBase(Context context) {
        super(context);
    }

    @Override
    public void setUpdateThrottle(long delayMs) {
        updateThrottle = delayMs;
        if (delayMs != 0 && handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    @Override
    public void onForceLoad() {
        super.onForceLoad();
        cancelLoad();
        task = new LoadTask(this);
        executePendingTask();
    }

    @Override
    public boolean onCancelLoad() {
        LoadTask current = task;
        if (current == null) {
            return false;
        }
        if (!isStarted()) {
            // Not started: onContentChanged only marks the content changed.
            onContentChanged();
        }
        if (cancellingTask != null || current.scheduled) {
            // Not running yet: drop it.
            unschedule(current);
            task = null;
            return false;
        }
        current.cancelRequested.set(true);
        boolean cancelled = current.executor.cancel(false);
        if (cancelled) {
            cancellingTask = current;
            cancelLoadInBackground();
        }
        task = null;
        return cancelled;
    }

    public void unschedule(LoadTask loadTask) {
        if (loadTask.scheduled) {
            loadTask.scheduled = false;
            handler.removeCallbacks(loadTask);
        }
    }

    /**
     * Starts the pending task, or schedules it when the throttle asks to wait.
     */
    public void executePendingTask() {
        LoadTask pending = task;
        if (cancellingTask != null || pending == null) {
            return;
        }
        unschedule(pending);
        if (updateThrottle > 0 && SystemClock.uptimeMillis() < lastLoadTime + updateThrottle) {
            pending.scheduled = true;
            handler.postAtTime(pending, lastLoadTime + updateThrottle);
            return;
        }
        if (pending.state != 1) {
            throw new IllegalStateException("Cannot execute task: the task is already running or has finished.");
        }
        pending.state = 2;
        getExecutor().execute(pending.executor);
    }

    public void dispatchOnCancelled(LoadTask loadTask, Object data) {
        onCanceled(data);
        if (cancellingTask == loadTask) {
            rollbackContentChanged();
            lastLoadTime = SystemClock.uptimeMillis();
            cancellingTask = null;
            executePendingTask();
        }
    }

    public void dispatchOnLoadComplete(LoadTask loadTask, Object data) {
        if (task != loadTask) {
            dispatchOnCancelled(loadTask, data);
        } else if (isAbandoned()) {
            onCanceled(data);
        } else {
            commitContentChanged();
            lastLoadTime = SystemClock.uptimeMillis();
            task = null;
            deliverResult(data);
        }
    }

    /**
     * Runs on the task's thread.
     */
    public Object onLoadInBackground() {
        return loadInBackground();
    }

    public abstract Object loadInBackground();

    /**
     * Asks a running load to stop early; loads check {@link #isLoadInBackgroundCanceled()}.
     */
    public void cancelLoadInBackground() {
    }

    public boolean isLoadInBackgroundCanceled() {
        return cancellingTask != null;
    }

    /**
     * Receives the result of a cancelled load, to release it.
     */
    public void onCanceled(Object data) {
    }

    public Executor getExecutor() {
        return DEFAULT_EXECUTOR;
    }
}
