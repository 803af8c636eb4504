/*
 * Keeps the state for one loader id and publishes its results as LiveData. LiveData activity
 * drives the loader: it starts while observed and stops otherwise. owner and observer record the
 * current attachment. disposeLoader tears down the loader and decides which loader is handed back.
 */
package loader2;

import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.taskloader.Loader;
import app.taskloader.OnLoadCompleteListener;

/**
 * Holds the LiveData and other state for a particular Loader ID.
 */
public final class LoaderInfo extends LiveData<Object> implements OnLoadCompleteListener {

    public final int id;
    public final Bundle args;

    public final Loader loader;
    public Loader pendingLoader;

    public LifecycleOwner owner;
    public LoaderObserver observer;

    public LoaderInfo(int id, Bundle args, Loader loader, Loader pendingLoader) {
        this.id = id;
        this.args = args;
        this.loader = loader;
        this.pendingLoader = pendingLoader;
        // Registers with the loader under this id, so its completed loads come back to this
        // object.
        loader.registerListener(id, this);
    }

    @Override
    public final void onActive() {
        // LiveData calls this when the first active observer appears and onInactive when the last
        // one goes.
        loader.startLoading();
    }

    @Override
    public final void onInactive() {
        loader.stopLoading();
    }

    @Override
    public final void removeObserver(Observer observer) {
        super.removeObserver(observer);
        // Clearing these makes reattach a no-op until a new owner and observer are set.
        this.owner = null;
        this.observer = null;
    }

    @Override
    public final void setValue(Object value) {
        super.setValue(value);

        // Once a value has been delivered, the waiting loader is no longer needed, so it is reset
        // and dropped.
        if (this.pendingLoader != null) {
            this.pendingLoader.reset();
            this.pendingLoader = null;
        }
    }

    public Loader disposeLoader(boolean abandon) {

        // If an observer has not yet received data, or abandon is true, the old loader is reset
        // and pendingLoader (possibly null) is returned. Otherwise the old loader is returned
        // unreset.
        final Loader old = this.loader;

        old.cancelLoad();
        old.abandon();

        LoaderObserver lo = this.observer;
        if (lo != null) {
            // The overridden removeObserver nulls this.observer, which is why lo was captured
            // first.
            removeObserver(lo);
            if (abandon) {
                if (lo.hasDelivered) {
                    // onLoaderReset is sent only when the callback actually received data.
                    lo.callback.onLoaderReset(lo.loader);
                }
            }
        }
        old.unregisterListener(this);

        if (((lo != null) && !lo.hasDelivered) || abandon) {
            old.reset();
            return this.pendingLoader;
        }
        return old;
    }

    public void reattach() {
        LifecycleOwner owner = this.owner;
        LoaderObserver lo = this.observer;
        if ((owner != null) && (lo != null)) {
            // remove old
            super.removeObserver(lo);
            // add again
            observe(owner, lo);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(64);
        // hash
        sb.append("LoaderInfo{");
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append(" #");
        sb.append(id);
        sb.append(" : ");

        final Class<?> aClass = loader.getClass();
        sb.append(aClass.getSimpleName());
        sb.append("{");
        sb.append(Integer.toHexString(System.identityHashCode(aClass)));
        sb.append("}}");

        return sb.toString();
    }
}
