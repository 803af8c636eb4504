/*
 * Base for helpers that own one loader id on a given androidx LoaderManager. Subclasses supply
 * callbacks through onCreateLoaderCallback. load hands those callbacks to initLoader or
 * restartLoader, and reconnect re-attaches them to a loader that already exists.
 */
package com.zennezo.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

public abstract class BaseLoaderHelper {
    public final Context appContext;
    public final LoaderManager loaderManager;
    public final int loaderId;

    public BaseLoaderHelper(Context context, LoaderManager loaderManager, int loaderId) {
        // Only the application context is kept, not the context passed in.
        this.appContext = context.getApplicationContext();
        this.loaderId = loaderId;
        this.loaderManager = loaderManager;
    }

    public abstract LoaderManager.LoaderCallbacks<?> onCreateLoaderCallback();

    @NonNull
    public final Context getContext() {
        return appContext;
    }

    public int getLoaderId() {
        return this.loaderId;
    }

    @NonNull
    public final LoaderManager getLoaderManager() {
        return this.loaderManager;
    }

    /**
     * A new callback object is built on every call. restart restarts the loader, otherwise it is initialised, with the same
     * id and args.
     */
    public final void load(Bundle args, boolean restart) {
        LoaderManager.LoaderCallbacks callback = onCreateLoaderCallback();
        int id = this.loaderId;
        LoaderManager manager = this.loaderManager;
        if (restart) {
            manager.restartLoader(id, args, callback);
        } else {
            manager.initLoader(id, args, callback);
        }
    }

    /**
     * Acts only when a loader with this id already exists. initLoader then reuses that loader,
     * ignoring the null args, and attaches the fresh callbacks without starting a new load.
     */
    public void reconnect() {
        int id = getLoaderId();
        if (getLoaderManager().getLoader(id) != null) {
            load(null, false);
        }
    }
}
