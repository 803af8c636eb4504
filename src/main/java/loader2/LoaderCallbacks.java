package loader2;

import android.os.Bundle;

import app.taskloader.Loader;

/**
 * Callbacks through which a client works with a {@link LoaderManager}: it creates the loader for
 * an id, and gets the loader's results and its reset.
 */
public interface LoaderCallbacks {

    Loader onCreateLoader(int id, Bundle args);

    void onLoadFinished(Loader loader, Object data);

    void onLoaderReset(Loader loader);
}
