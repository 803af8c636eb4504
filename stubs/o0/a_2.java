// Stand-in for the renamed loader callbacks interface a_2 of the loader library (its app package,
// here o0): creates the loader for an id and gets its results and its reset. o0.b_2 runs it on
// the project's loader manager (loader2); toAndroidx hands it to androidx's LoaderManager.
package o0;

import android.os.Bundle;

public interface a_2 {
    p0.e_2 onCreateLoader(int id, Bundle args);

    void onLoadFinished(p0.e_2 loader, Object data);

    void onLoaderReset(p0.e_2 loader);

    /**
     * These callbacks as androidx's, for androidx's LoaderManager: the loaders they create are
     * the project's loaders, which are androidx loaders.
     */
    @SuppressWarnings("unchecked")
    static androidx.loader.app.LoaderManager.LoaderCallbacks<Object> toAndroidx(a_2 callbacks) {
        return new androidx.loader.app.LoaderManager.LoaderCallbacks<Object>() {
            @Override
            public androidx.loader.content.Loader<Object> onCreateLoader(int id, Bundle args) {
                return (androidx.loader.content.Loader<Object>) callbacks.onCreateLoader(id, args);
            }

            @Override
            public void onLoadFinished(androidx.loader.content.Loader<Object> loader, Object data) {
                callbacks.onLoadFinished((p0.e_2) loader, data);
            }

            @Override
            public void onLoaderReset(androidx.loader.content.Loader<Object> loader) {
                callbacks.onLoaderReset((p0.e_2) loader);
            }
        };
    }
}
