package app.taskloader;

import android.content.Context;

/**
 * The project's loader: the real androidx {@link androidx.loader.content.Loader}, so androidx's
 * LoaderManager runs it (started, stopped, abandoned and reset; results go to its
 * OnLoadCompleteListener). The project's own manager (loader2) still registers a
 * {@link LoadListener} instead: while one is registered, results go to it and {@link #getId()}
 * is the id it was registered under.
 */
public class Loader<D> extends androidx.loader.content.Loader<D> {
    public final Context context;
    /**
     * The id the LoadListener was registered under.
     */
    public int kind;
    public LoadListener listener;

    public Loader(Context context) {
        super(context);
        this.context = super.getContext();
    }

    @Override
    public int getId() {
        return listener != null ? kind : super.getId();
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
     * Hands the result to the registered LoadListener, else to androidx's listener; call on the
     * main thread.
     */
    @Override
    public void deliverResult(D data) {
        if (listener != null) {
            listener.setValue(data);
        } else {
            super.deliverResult(data);
        }
    }

    // The hooks are public here (protected in androidx) because the project's managers and
    // loaders call them from other packages.

    @Override
    public void onStartLoading() {
    }

    @Override
    public boolean onCancelLoad() {
        return false;
    }

    @Override
    public void onForceLoad() {
    }

    @Override
    public void onStopLoading() {
    }

    @Override
    public void onAbandon() {
    }

    @Override
    public void onReset() {
    }
}
