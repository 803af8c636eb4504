/*
 * Helpers for a LoaderManager that act only when a loader with the given id already exists, so
 * callers can destroy or reattach loaders without starting new ones.
 */
package com.zennezo.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * Utility methods to deal with loaders
 */
public final class LoaderUtils {

    public static void destroyLoader(@NonNull LoaderManager lm, int loaderId) {
        Loader<?> loader = lm.getLoader(loaderId);
        // A missing or already reset loader needs no destroy, so the call is skipped.
        if (loader != null && !loader.isReset()) {
            lm.destroyLoader(loaderId);
        }
    }

    public static boolean reconnectLoader(@NonNull LoaderManager lm,
                                          int loaderId,
                                          @NonNull LoaderManager.LoaderCallbacks<?> callback) {
        Loader loader = lm.<Object>getLoader(loaderId);
        if (loader != null) {
            // Since the id exists, initLoader reuses that loader and attaches the new callbacks
            // instead of creating one. Returning false tells the caller that no loader existed.
            lm.initLoader(loaderId, Bundle.EMPTY, callback);
            return true;
        }
        return false;
    }
}
