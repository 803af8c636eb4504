/*
 * Reads and writes Parcelable values in Bundles. putParcelable and putParcelableArrayList store
 * the value inside a one-entry nested Bundle under the same key. getParcelable and
 * getParcelableArrayList unwrap that nesting, so each getter finds only values written by its
 * matching put method. Arrays are stored and read directly, then converted to the requested
 * element type.
 */
package com.zennezo.utils;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public final class BundleUtils {

    @Nullable
    public static <T extends Parcelable> T getParcelable(@Nullable Bundle bundle,
                                                         @NonNull String key) {
        // The value under key must itself be a Bundle, so a Parcelable stored directly with
        // Bundle.putParcelable is not returned here.
        Bundle tmp = bundle == null ? null : bundle.getBundle(key);
        return tmp == null ? null : tmp.getParcelable(key);
    }

    @Nullable
    public static <T extends Parcelable> T[] getParcelableArray(@Nullable Bundle bundle,
                                                                @NonNull String key,
                                                                @NonNull Class<T[]> cl) {
        if (bundle == null) {
            return null;
        }
        Parcelable[] tmp = bundle.getParcelableArray(key);
        // After unparcelling, an array comes back as Parcelable[], and casting it to Uri[] would
        // throw. Copying into the requested class gives a real Uri[], while an array already of
        // that type is returned as is.
        return tmp == null || cl.isAssignableFrom(tmp.getClass()) ? (T[]) tmp :
                Arrays.copyOf(tmp, tmp.length, cl);
    }

    @NonNull
    public static Bundle toBundle(Map<String, String> params) {
        // Capacity is the map size, and null map values are stored as null strings.
        Bundle bundle = new Bundle(params.size());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    @Nullable
    public static <T extends Parcelable> ArrayList<T> getParcelableArrayList(@Nullable Bundle bundle,
                                                                             @NonNull String key) {
        Bundle tmp = bundle == null ? null : bundle.getBundle(key);
        return tmp == null ? null : tmp.getParcelableArrayList(key);
    }

    public static <T extends Parcelable> Bundle putParcelable(@NonNull Bundle bundle,
                                                              @NonNull String key,
                                                              @Nullable T value) {
        Bundle tmp = new Bundle(1);
        tmp.putParcelable(key, value);
        bundle.putBundle(key, tmp);
        // Returns the passed bundle so that calls can be chained.
        return bundle;
    }

    public static <T extends Parcelable> Bundle putParcelableArrayList(@NonNull Bundle bundle,
                                                                       @NonNull String key,
                                                                       @Nullable ArrayList<T> value) {
        Bundle tmp = new Bundle(1);
        tmp.putParcelableArrayList(key, value);
        bundle.putBundle(key, tmp);
        return bundle;
    }

    public static Uri[] getUriArrayFromBundle(@Nullable Bundle arguments, @NonNull String key) {
        return getParcelableArray(arguments, key, Uri[].class);
    }
}
