package com.zennezo.utils;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Helpers for the links that the app opens: their scheme and query values.
 */
public final class UriUtils {

    private UriUtils() {
    }

    public static boolean hasScheme(@NonNull Uri uri, String... schemes) {
        return ParcelWebUriUtils.hasScheme(uri, schemes);
    }

    /**
     * The value of the query parameter, whatever its letter case; null when it isn't there.
     */
    @Nullable
    public static String getQueryParam(@NonNull Uri uri, @NonNull String name) {
        return ParcelWebUriUtils.getQueryParamIgnoreCase(uri, name);
    }
}
