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
    public Loader b(int id) {
        return manager.getLoader(id);
    }

    @Override
    public Loader c(int id, Bundle args, LoaderCallbacks callbacks) {
        return manager.initLoader(id, args, callbacks);
    }

    @Override
    public Loader d(int id, Bundle args, LoaderCallbacks callbacks) {
        return manager.restartLoader(id, args, callbacks);
    }

    @Override
    public void destroyLoader(int id) {
        manager.destroyLoader(id);
    }
}
