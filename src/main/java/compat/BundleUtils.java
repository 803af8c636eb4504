package compat;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.BundleCompat;

/** Typed reads of Parcelable bundle values, on every API level (BundleCompat). */
public final class BundleUtils {

    private BundleUtils() {
    }

    /** The value under key if it is a clazz, else null. */
    @Nullable
    public static <T extends Parcelable> T getParcelable(@NonNull Bundle bundle, @Nullable String key,
            @NonNull Class<T> clazz) {
        return BundleCompat.getParcelable(bundle, key, clazz);
    }

    /** The same as {@link #getParcelable}. */
    @Nullable
    public static <T extends Parcelable> T getParcelableCompat(@NonNull Bundle bundle, @Nullable String key,
            @NonNull Class<T> clazz) {
        return BundleCompat.getParcelable(bundle, key, clazz);
    }
}
