/*
 * Sends LiveData changes to a loader's callbacks.
 */
package loader2;

import androidx.lifecycle.Observer;

import app.taskloader.Loader;

public final class LoaderObserver
        implements Observer {
    public final Loader loader;
    public final LoaderCallbacks callback;

    public boolean hasDelivered = false;

    public LoaderObserver(Loader loader, LoaderCallbacks callback) {
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public void onChanged(Object result) {
        // The flag is set before the callback runs. LoaderInfo.disposeLoader reads it to decide on
        // onLoaderReset and on resetting the loader.
        this.hasDelivered = true;
        this.callback.onLoadFinished(this.loader, result);
    }

    @Override
    public String toString() {
        return this.callback.toString();
    }
}
