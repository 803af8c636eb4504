package com.zennezo.widget;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Utility methods to help with adding any Parcelables to a {@link Bundle}.
 */
public final class RemoteIntentUtils {

    /**
     * Sibling keys stored next to the wrapped bundle. For example, key "item" gives "item.class"
     * and "item.ver".
     */
    @NonNull
    public static String classKey(@NonNull String key) {
        return key + ".class";
    }

    @NonNull
    public static String versionKey(@NonNull String key) {
        return key + ".ver";
    }

    /**
     * Unwrap {@link Parcelable} from Bundle. Retrieves additional information to include in error message
     * in the case {@link ClassNotFoundException} has been thrown.
     * @param bundle to unwrap.
     * @param key used to write the bundle.
     * @param classLoader used to read the bundle.
     * @param <T> type of {@link Parcelable} to unwrap.
     * @return unwrapped {@link Parcelable} or null
     * @throws ClassNotFoundException thrown when {@link Bundle#getParcelable(String)} fails with
     * {@link BadParcelableException}
     */
    @SuppressWarnings({ "WeakerAccess", "unused" })
    @Nullable
    public static <T extends Parcelable> T unwrapParcelable(@NonNull Bundle bundle,
            @NonNull String key, @NonNull ClassLoader classLoader)
            throws ClassNotFoundException {
        String originalName = bundle.getString(classKey(key));
        String version = bundle.getString(versionKey(key));
        T parcelable;
        try {
            // The key must be present; getBundle returns null for a missing key. The class loader
            // is set before getParcelable so the parcelable's class resolves through the caller's
            // loader.
            final Bundle container = bundle.getBundle(key);
            container.setClassLoader(classLoader);
            parcelable = container.getParcelable("data");
        } catch (BadParcelableException e) {
            // The class name and version stored by wrapParcelable go into the message. Either may
            // be null if the bundle was written some other way.
            throw new ClassNotFoundException("Failed  to unwrap [" + originalName + "] in v."
                    + version, e);
        }
        return parcelable;
    }

    /**
     * Wrap {@link Parcelable} to {@link Bundle} adding additional information for further debugging.
     * @param bundle to host the parcelable.
     * @param key used to write the bundle.
     * @param aParcelable to wrap.
     * @return wrapped bundle.
     * @see #unwrapParcelable(Bundle, String, ClassLoader)
     * @see Bundle#putParcelable(String, Parcelable)
     */
    public static Bundle wrapParcelable(@NonNull Bundle bundle, @NonNull String key,
            @Nullable Parcelable aParcelable) {
        final Bundle container = new Bundle(1);
        container.putParcelable("data", aParcelable);
        bundle.putBundle(key, container);
        // A null parcelable is recorded under the class name "null" so the error message still
        // names something.
        bundle.putString(classKey(key), aParcelable == null ? "null" : aParcelable.getClass().getName());
        bundle.putString(versionKey(key), "7.32(273)");
        return bundle;
    }
}
