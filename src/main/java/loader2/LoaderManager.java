/*
 * Base API for managing loaders by integer id. The overloads that take androidx callbacks wrap
 * them and pass them to the project's abstract methods. The factories build a LoaderManager2 from
 * an owner's view model store.
 */
package loader2;

import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

import app.taskloader.Loader;

/**
 * Manages one or more {@link Loader} instances for a lifecycle owner.
 *
 */
public abstract class LoaderManager {

    public abstract Loader initLoader(int id, Bundle args, LoaderCallbacks callback);

    public abstract Loader restartLoader(int id, Bundle args, LoaderCallbacks callback);

    public abstract Loader getLoader(int id);

    /** androidx's callbacks whose loaders are the project's ones (e.g. d_2's), run by this manager. */
    public final Loader initLoader(int id, Bundle args,
            androidx.loader.app.LoaderManager.LoaderCallbacks<Object> callback) {
        // The androidx callback is wrapped by LoaderCallbacks.of and sent through the abstract
        // overload.
        return initLoader(id, args, LoaderCallbacks.of(callback));
    }

    public final Loader restartLoader(int id, Bundle args,
            androidx.loader.app.LoaderManager.LoaderCallbacks<Object> callback) {
        return restartLoader(id, args, LoaderCallbacks.of(callback));
    }

    public static LoaderManager2 create(LifecycleOwner lifecycleOwner) {
        // The owner must also be a ViewModelStoreOwner; otherwise this cast throws
        // ClassCastException.
        final ViewModelStoreOwner owner = (ViewModelStoreOwner) lifecycleOwner;
        return new LoaderManager2(lifecycleOwner, owner.getViewModelStore());
    }

    public static LoaderManager2 getInstance(LifecycleOwner lifecycleOwner) {
        // No caching happens here, so each call builds a new LoaderManager2.
        return create(lifecycleOwner);
    }
}
