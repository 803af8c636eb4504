package com.zennezo.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Helpers for the links that the app opens: their scheme, query values, and what a page opened
 * from a link is called and where it came from.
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

    /**
     * The title that the link gives its page (its title parameter), else the app's name.
     */
    @NonNull
    public static String getPageTitle(@NonNull Context context, @NonNull Uri uri) {
        String title = getQueryParam(uri, "title");
        return TextUtils.isEmpty(title)
                ? context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()
                : title;
    }

    /**
     * Where the link came from, for tracking: its utm_source parameter, else its host, else
     * "deeplink".
     */
    @NonNull
    public static String getPageSource(@NonNull Context context, @NonNull Uri uri) {
        String source = getQueryParam(uri, "utm_source");
        if (TextUtils.isEmpty(source)) {
            source = uri.getHost();
        }
        return TextUtils.isEmpty(source) ? "deeplink" : source;
    }
}
