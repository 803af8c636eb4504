/*
 * Raw-typed forwarders to the class-checked getters of Bundle and Intent, each passing the
 * caller's class through to the platform. Because of RequiresApi(33), callers must check the API
 * level first.
 */
package compat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;

/**
 * The type-checked Parcelable getters of API 33 and above, kept apart so older releases never
 * load them.
 */
@RequiresApi(33)
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ParcelableCompat {

    private ParcelableCompat() {
    }

    public static Object getParcelable(Bundle bundle, String key, Class clazz) {
        return bundle.getParcelable(key, clazz);
    }

    public static Parcelable[] getParcelableArray(Bundle bundle, String key) {
        // Always asks for plain Parcelable, so no narrower element type is checked here.
        return bundle.getParcelableArray(key, Parcelable.class);
    }

    public static ArrayList getParcelableArrayList(Bundle bundle, String key, Class clazz) {
        return bundle.getParcelableArrayList(key, clazz);
    }

    public static Object getParcelableExtra(Intent intent, String key, Class clazz) {
        return intent.getParcelableExtra(key, clazz);
    }

    public static SparseArray getSparseParcelableArray(Bundle bundle, String key, Class clazz) {
        // The values in the returned array are checked against clazz.
        return bundle.getSparseParcelableArray(key, clazz);
    }
}
