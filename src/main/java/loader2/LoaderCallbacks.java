package loader2;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.taskloader.Loader;

/**
 * Callbacks through which a client works with a {@link LoaderManager}: it creates the loader for
 * an id, and gets the loader's results and its reset. They are androidx's LoaderCallbacks as well
 * (the project's loaders are androidx loaders), so androidx's LoaderManager runs them too.
 */
public interface LoaderCallbacks extends androidx.loader.app.LoaderManager.LoaderCallbacks<Object> {

    /** Null for an id these callbacks don't serve; the manager then throws. */
    @Override
    @Nullable
    Loader onCreateLoader(int id, Bundle args);

    void onLoadFinished(Loader<Object> loader, Object data);

    void onLoaderReset(Loader<Object> loader);

    /** androidx's manager hands back the loader {@link #onCreateLoader} made. */
    @Override
    default void onLoadFinished(androidx.loader.content.Loader<Object> loader, Object data) {
        onLoadFinished((Loader<Object>) loader, data);
    }

    @Override
    default void onLoaderReset(androidx.loader.content.Loader<Object> loader) {
        onLoaderReset((Loader<Object>) loader);
    }

    /** Hands each call on to androidx's callbacks, which made a loader of the project's. */
    static LoaderCallbacks of(androidx.loader.app.LoaderManager.LoaderCallbacks<Object> callbacks) {
        return new LoaderCallbacks() {
            @Override
            public Loader onCreateLoader(int id, Bundle args) {
                return (Loader) callbacks.onCreateLoader(id, args);
            }

            @Override
            public void onLoadFinished(Loader<Object> loader, Object data) {
                callbacks.onLoadFinished(loader, data);
            }

            @Override
            public void onLoaderReset(Loader<Object> loader) {
                callbacks.onLoaderReset(loader);
            }
        };
    }
}
