// Stand-in for the renamed loader manager implementation b_2 of the loader library (its app
// package, here o0). It hands each call on to the project's own loader manager,
// loader2.LoaderManager2, whose loaders are app.taskloader.Loader.
package o0;

import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;

import app.taskloader.Loader;
import loader2.LoaderCallbacks;
import loader2.LoaderManager;
import loader2.LoaderManager2;

public final class b_2 extends f_2 {

    public final LoaderManager2 manager;

    public b_2(LoaderManager2 manager) {
        this.manager = manager;
    }

    /** The loader manager of an activity or fragment (it must also be a ViewModelStoreOwner). */
    public static b_2 a(LifecycleOwner owner) {
        return new b_2(LoaderManager.getInstance(owner));
    }

    @Override
    public p0.e_2 b(int id) {
        return manager.getLoader(id);
    }

    @Override
    public p0.e_2 c(int id, Bundle args, a_2 callbacks) {
        return manager.initLoader(id, args, new Callbacks(callbacks));
    }

    @Override
    public p0.e_2 d(int id, Bundle args, a_2 callbacks) {
        return manager.restartLoader(id, args, new Callbacks(callbacks));
    }

    @Override
    public void destroyLoader(int id) {
        manager.destroyLoader(id);
    }

    /** Runs a_2 callbacks as the project's loader callbacks; their loaders are project loaders. */
    static final class Callbacks implements LoaderCallbacks {
        final a_2 callbacks;

        Callbacks(a_2 callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            return (Loader) callbacks.onCreateLoader(id, args);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            callbacks.onLoadFinished(loader, data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
            callbacks.onLoaderReset(loader);
        }
    }
}
