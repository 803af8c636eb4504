/*
 * Provides two hooks that have no effect here: install does nothing, and createAttributionContext
 * returns the given context unchanged, ignoring the tag.
 */
package com.zennezo.utils;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

public final class DataAccessAuditHelper {
    public static void install(@NonNull Application application) {}

    @NonNull
    public static Context createAttributionContext(@NonNull String tag,
                                                   @NonNull Context baseContext) {
        return baseContext;
    }
}
