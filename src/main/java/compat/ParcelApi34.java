/*
 * Raw-typed wrappers around Parcel's readers that take an expected class alongside the class
 * loader. Because of RequiresApi(34), callers must check the API level first.
 */
package compat;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The type-checked Parcel readers of API 33 and above, kept apart so that older releases never
 * load them.
 */
@RequiresApi(34)
public final class ParcelApi34 {

    private ParcelApi34() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Parcelable readParcelable(Parcel parcel, ClassLoader classLoader, Class baseType) {
        // The raw-typed call yields Object, hence the cast to Parcelable.
        return (Parcelable) parcel.readParcelable(classLoader, baseType);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object[] readParcelableArray(Parcel parcel, ClassLoader classLoader, Class baseType) {
        return parcel.readParcelableArray(classLoader, baseType);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void readList(Parcel parcel, List targetList, ClassLoader classLoader, Class baseType) {
        // The items go into targetList instead of being returned.
        parcel.readList(targetList, classLoader, baseType);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void readMap(Parcel parcel, Map map, ClassLoader classLoader, Class keyType, Class valueType) {
        // Entries are read into the given map, with keys checked against keyType and values
        // against valueType.
        parcel.readMap(map, classLoader, keyType, valueType);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ArrayList readArrayList(Parcel parcel, ClassLoader classLoader, Class baseType) {
        return parcel.readArrayList(classLoader, baseType);
    }
}
