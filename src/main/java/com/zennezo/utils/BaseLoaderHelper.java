package com.zennezo.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Base for helpers that drive a single loader id; subclasses supply the callbacks.
 */
public abstract class BaseLoaderHelper {
    public final Context appContext;
    public final o0.b_2 loaderManager;
    public final int loaderId;

    public BaseLoaderHelper(Context context, o0.b_2 loaderManager, int loaderId) {
        // Keeps the application context so the helper never holds an activity.
        this.appContext = context.getApplicationContext();
        this.loaderId = loaderId;
        this.loaderManager = loaderManager;
    }

    public abstract o0.a_2 onCreateLoaderCallback();

    @NonNull
    public final Context getContext() {
        return appContext;
    }

    public int getLoaderId() {
        return this.loaderId;
    }

    @NonNull
    public final o0.b_2 getLoaderManager() {
        return this.loaderManager;
    }

    /**
     * A new callback object is built on every call. restart selects d, otherwise c, with the same
     * id and args.
     */
    public final void load(Bundle args, boolean restart) {
        o0.a_2 callback = onCreateLoaderCallback();
        int id = this.loaderId;
        o0.b_2 manager = this.loaderManager;
        if (restart) {
            manager.d(id, args, callback);
        } else {
            manager.c(id, args, callback);
        }
    }

    /**
     * Re-attaches only when a loader with this id already exists, passing null args. Otherwise
     * nothing starts.
     */
    public void reconnect() {
        int id = getLoaderId();
        if (getLoaderManager().b(id) != null) {
            load(null, false);
        }
    }
}
