/*
 * Holds a fixed list of host names and checks whether a given host matches it, leaving the
 * matching itself to UrlUtils.isHostAllowed.
 */
package com.zennezo.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class NativeArticleHosts {
    public static final String[] HOSTS = {
            "www.pregnancy-guide.example",
            "com.qualalia.view"
    };

    @NonNull
    public static String[] getHosts() {
        String[] result = new String[HOSTS.length];
        System.arraycopy(HOSTS, 0, result, 0, HOSTS.length);
        return result;
    }

    public static boolean isAllowed(@Nullable String hostname) {
        // Null or empty hostnames return false before UrlUtils is called.
        return !TextUtils.isEmpty(hostname) && UrlUtils.isHostAllowed(HOSTS, hostname);
    }
}
