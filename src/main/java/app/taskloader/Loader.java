package app.taskloader;

import android.content.Context;

/**
 * Loads data for one id and hands the results to its listener. Started, stopped, abandoned and
 * reset by the loader manager; subclasses do the loading in the on... callbacks.
 */
public class Loader implements p0.e_2 {
    public final Context context;
    /**
     * The id the loader was registered under.
     */
    public int kind;
    public LoadListener listener;

    public boolean started;
    public boolean abandoned;
    public boolean resetDone = true;
    public boolean contentChanged;
    public boolean processingChange;

    public Loader(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public int getId() {
        return kind;
    }

    public void registerListener(int id, LoadListener listener) {
        if (this.listener != null) {
            throw new IllegalStateException("There is already a listener registered");
        }
        this.listener = listener;
        this.kind = id;
    }

    public void unregisterListener(LoadListener listener) {
        if (this.listener == null) {
            throw new IllegalStateException("No listener register");
        }
        if (this.listener != listener) {
            throw new IllegalArgumentException("Attempting to unregister the wrong listener");
        }
        this.listener = null;
    }

    /**
     * Hands the result to the listener; call on the main thread.
     */
    public void deliverResult(Object data) {
        if (listener != null) {
            listener.setValue(data);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isAbandoned() {
        return abandoned;
    }

    public boolean isReset() {
        return resetDone;
    }

    public final void startLoading() {
        started = true;
        resetDone = false;
        abandoned = false;
        onStartLoading();
    }

    public void onStartLoading() {
    }

    /**
     * Cancels the current load; true when a running load was cancelled.
     */
    public boolean cancelLoad() {
        return onCancelLoad();
    }

    public boolean onCancelLoad() {
        return false;
    }

    /**
     * Loads again, ignoring any result already held.
     */
    public void forceLoad() {
        onForceLoad();
    }

    public void onForceLoad() {
    }

    public final void stopLoading() {
        started = false;
        onStopLoading();
    }

    public void onStopLoading() {
    }

    public void abandon() {
        abandoned = true;
        onAbandon();
    }

    public void onAbandon() {
    }

    public void reset() {
        onReset();
        resetDone = true;
        started = false;
        abandoned = false;
        contentChanged = false;
        processingChange = false;
    }

    public void onReset() {
    }

    /**
     * Returns and clears the content-changed flag; the change stays in process until the load
     * completes or is cancelled.
     */
    public boolean takeContentChanged() {
        boolean changed = contentChanged;
        contentChanged = false;
        processingChange |= changed;
        return changed;
    }

    public void commitContentChanged() {
        processingChange = false;
    }

    public void rollbackContentChanged() {
        if (processingChange) {
            onContentChanged();
        }
    }

    /**
     * The data changed: load again now when started, else on the next start.
     */
    public void onContentChanged() {
        if (started) {
            forceLoad();
        } else {
            contentChanged = true;
        }
    }
}
