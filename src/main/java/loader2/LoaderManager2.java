/*
 * Every call looks its loader up by id in the view model's map, so the loaders outlive any one
 * manager instance. initLoader reuses an existing entry, restartLoader disposes the old entry and
 * passes its loader to the new one as prior, and destroyLoader disposes the entry and removes it.
 * While a loader is being created, the view model's creating flag is set, so every public call
 * made from inside onCreateLoader throws. Once an entry is in the map, observe ties the callbacks
 * to the owner through a fresh LoaderObserver.
 */
package loader2;

import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import app.taskloader.Loader;

/**
 * The {@link LoaderManager} of one lifecycle owner. Its loaders live in a {@link LoaderViewModel}
 * of the owner's view-model store, so they survive a configuration change; results reach the
 * callbacks only while the owner is started.
 */
public final class LoaderManager2 extends LoaderManager {

    public final LifecycleOwner lifecycleOwner;
    public final LoaderViewModel viewModel;

    public LoaderManager2(LifecycleOwner lifecycleOwner, ViewModelStore viewModelStore) {
        this.lifecycleOwner = lifecycleOwner;
        // ViewModelProvider returns the same LoaderViewModel for the same store, so a manager
        // rebuilt after a configuration change finds the earlier loaders.
        this.viewModel = new ViewModelProvider(viewModelStore, LoaderViewModel.FACTORY)
                .get(LoaderViewModel.class);
    }

    @Override
    public Loader initLoader(int id, Bundle args, LoaderCallbacks callback) {
        checkState("initLoader");
        LoaderInfo info = (LoaderInfo) viewModel.loaders.get(id);
        if (info == null) {
            return createAndInstallLoader(id, args, callback, null);
        }
        // An existing loader keeps its arguments; only the callbacks are replaced.
        observe(info, callback);
        return info.loader;
    }

    @Override
    public Loader restartLoader(int id, Bundle args, LoaderCallbacks callback) {
        checkState("restartLoader");
        LoaderInfo info = (LoaderInfo) viewModel.loaders.get(id);
        Loader prior = null;
        if (info != null) {
            // The loader that disposeLoader returns becomes the new entry's prior, and the new
            // entry then overwrites this one in the map.
            prior = info.disposeLoader(false);
        }
        return createAndInstallLoader(id, args, callback, prior);
    }

    @Override
    public Loader getLoader(int id) {
        // There is no checkState here, so this runs off the main thread too; it is refused only
        // from inside onCreateLoader.
        if (viewModel.creating) {
            throw new IllegalStateException("Called while creating a loader");
        }
        LoaderInfo info = (LoaderInfo) viewModel.loaders.get(id);
        return info != null ? info.loader : null;
    }

    /**
     * Stops and removes the loader of this id; callbacks that got its data get onLoaderReset.
     */
    public void destroyLoader(int id) {
        checkState("destroyLoader");
        LoaderInfo info = (LoaderInfo) viewModel.loaders.get(id);
        if (info != null) {
            info.disposeLoader(true);
            viewModel.loaders.remove(id);
        }
    }

    public Loader createAndInstallLoader(int id, Bundle args, LoaderCallbacks callback, Loader prior) {
        LoaderInfo info;
        // The finally clears the flag even when onCreateLoader throws or returns null, so a failed
        // creation leaves the manager usable.
        viewModel.creating = true;
        try {
            Loader loader = callback.onCreateLoader(id, args);
            if (loader == null) {
                throw new IllegalArgumentException("Object returned from onCreateLoader must not be null");
            }
            info = new LoaderInfo(id, args, loader, prior);
            viewModel.loaders.put(id, info);
        } finally {
            viewModel.creating = false;
        }
        // Runs after the flag is cleared, and only once the entry is stored.
        observe(info, callback);
        return info.loader;
    }

    /**
     * Observes the loader's results with new callbacks, replacing any earlier ones.
     */
    public void observe(LoaderInfo info, LoaderCallbacks callback) {
        LoaderObserver observer = new LoaderObserver(info.loader, callback);
        // The new observer is added before the previous one is removed, and the entry records it
        // so the next observe call can remove it.
        info.observe(lifecycleOwner, observer);
        LoaderObserver previous = info.observer;
        if (previous != null) {
            info.removeObserver(previous);
        }
        info.owner = lifecycleOwner;
        info.observer = observer;
    }

    public void checkState(String method) {
        if (viewModel.creating) {
            throw new IllegalStateException("Called while creating a loader");
        }
        // On a thread without a looper, myLooper() returns null, so that thread fails this check
        // too.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException(method + " must be called on the main thread");
        }
    }

    @Override
    public String toString() {
        return "LoaderManager{" + Integer.toHexString(System.identityHashCode(this)) + " in "
                + lifecycleOwner.getClass().getSimpleName() + "}";
    }
}
