package com.zennezo.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.model.PregnancyFeed;

/**
 * Helper for {@link SparseArray}.
 */
public final class SparseArrayUtils {

    /**
     * Compares two sparse arrays for equality.
     *
     * @return Returns true if the two sparse arrays are equal.
     */
    public static boolean equals(@Nullable SparseArray<?> array1,
                                 @Nullable SparseArray<?> array2) {
        if (array1 == array2) {
            return true;
        }

        if ((array1 == null) || (array2 == null)) {
            return false;
        }

        int size = array1.size();
        if (size != array2.size()) {
            return false;
        }

        // SparseArray keeps its keys sorted, so arrays with the same entries line up index by
        // index and comparing by index compares key for key.
        for (int i = 0; i < size; i++) {
            int key = array1.keyAt(i);
            if (key != array2.keyAt(i)) {
                return false;
            }
            Object value1 = array1.valueAt(i);
            Object value2 = array2.valueAt(i);
            // ObjectsCompat.equals treats two nulls as equal, so null values stored under the same
            // key still compare equal.
            if (!ObjectsCompat.equals(value1, value2)) {
                return false;
            }
        }

        return true;
    }

    /**
     * True for the same instance or for equal key/value pairs; null equals only null.
     */
    public static boolean equals(@Nullable SparseIntArray array1,
                                 @Nullable SparseIntArray array2) {

        if (array1 == array2) {
            return true;
        }

        if ((array1 == null) || (array2 == null)) {
            return false;
        }

        int size = array1.size();
        if (size != array2.size()) {
            return false;
        }

        // Index-wise comparison is valid because keys are kept sorted; values are primitive ints,
        // so == is used.
        for (int i = 0; i < size; i++) {
            int key = array1.keyAt(i);
            int value = array1.valueAt(i);
            if (key != array2.keyAt(i)) {
                return false;
            }
            if (value != array2.valueAt(i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same rules as the SparseArray overload, with long keys.
     */
    public static boolean equals(@Nullable LongSparseArray<?> array1,
                                 @Nullable LongSparseArray<?> array2) {

        if (array1 == array2) {
            return true;
        }

        if ((array1 == null) || (array2 == null)) {
            return false;
        }

        int size = array1.size();
        if (size != array2.size()) {
            return false;
        }

        for (int i = 0; i < size; i++) {
            long key = array1.keyAt(i);
            if (key != array2.keyAt(i)) {
                return false;
            }
            Object value1 = array1.valueAt(i);
            Object value2 = array2.valueAt(i);
            if (!ObjectsCompat.equals(value1, value2)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Calculate a hash code for this sparse array. This method calculates hash code using
     * {@link androidx.core.util.ObjectsCompat#hash(Object...)} method.
     *
     * @return Returns a hash code for this sparse array.
     */
    public static int hash(@Nullable SparseArray<PregnancyFeed.Entry> array) {
        if (array == null) {
            return 0;
        }

        // An empty array hashes to 1 and a null one to 0, so the two stay distinct.
        int hash = 1;
        for (int i = 0, n = array.size(); i < n; ++i) {
            int key = array.keyAt(i);
            Object value = array.valueAt(i);
            // The running hash goes into each step, so the result depends on entry order. Keys are
            // sorted, so equal arrays iterate alike and give equal hashes. Overflow simply wraps.
            hash += ObjectsCompat.hash(hash, key, value);
        }

        return hash;
    }

    /**
     * Calculate a hash code for this sparse array. This method calculates hash code using
     * {@link androidx.core.util.ObjectsCompat#hash(Object...)} method.
     *
     * @return Returns a hash code for this sparse array.
     */
    public static int hash(@Nullable LongSparseArray<?> array) {
        if (array == null) {
            return 0;
        }

        // An empty array hashes to 1 and a null one to 0; entries are folded in key order.
        int hash = 1;
        for (int i = 0, n = array.size(); i < n; ++i) {
            long key = array.keyAt(i);
            Object value = array.valueAt(i);
            hash += ObjectsCompat.hash(hash, key, value);
        }

        return hash;
    }

    /**
     * Reads an array of {@link Parcelable} entries from the {@link SparseArray}
     * specified by a Parcel.
     *
     * @param p Parcel to read from.
     * @param clazz Class of the stored values, used for its class loader.
     * @param <T> Type of the stored objects.
     * @return {@link SparseArray} or {@code null} if {@code p} does not have a sparse array.
     */
    @Nullable
    public static <T extends Parcelable> SparseArray<T> readFromParcel(@NonNull Parcel p,
                                                                       @NonNull Class<T> clazz) {
        // Format is a count (-1 for a null array, 0 for an empty one), then a key and a value per
        // entry, as written by writeToParcel.
        int cnt = p.readInt();
        if (cnt == -1) {
            return null;
        }
        SparseArray<T> result = new SparseArray<>(cnt);
        for (int i = 0; i < cnt; i++) {
            int key = p.readInt();
            T value = p.readParcelable(clazz.getClassLoader());
            // writeToParcel emits keys in ascending index order, so append adds each entry at the
            // end without a search.
            result.append(key, value);
        }
        return result;
    }

    /**
     * Reads an array of {@link Parcelable} entries from the {@link LongSparseArray}
     * specified by a Parcel.
     *
     * @param p Parcel to read from.
     * @param clazz Class of the stored values, used for its class loader.
     * @param <T> Type of the stored objects.
     * @return {@link LongSparseArray} or {@code null} if {@code p} does not have a sparse array.
     */
    @Nullable
    public static <T extends Parcelable> LongSparseArray<T> readLongSparseArrayFromParcel(@NonNull Parcel p,
                                                                       @NonNull Class<T> clazz) {
        // Same format as readFromParcel, but each key is read as a long.
        int cnt = p.readInt();
        if (cnt == -1) {
            return null;
        }
        LongSparseArray<T> result = new LongSparseArray<>(cnt);
        for (int i = 0; i < cnt; i++) {
            long key = p.readLong();
            T value = p.readParcelable(clazz.getClassLoader());
            result.append(key, value);
        }
        return result;
    }

    /**
     * Writes the Parcelable {@link SparseArray} into a Parcel.
     *
     * @param dest The Parcel in which the sparse is written.
     * @param flags The flags to use for describing the parcelable object.
     * @param val The sparse array to be written.
     */
    public static void writeToParcel(@NonNull Parcel dest, int flags, @Nullable SparseArray<? extends Parcelable> val) {
        // A null array writes -1, so the loop is skipped and readFromParcel returns null. The
        // key-then-value order must match the reader.
        int cnt = val == null ? -1 : val.size();
        dest.writeInt(cnt);
        for (int i = 0; i < cnt; i++) {
            int key = val.keyAt(i);
            dest.writeInt(key);
            dest.writeParcelable(val.valueAt(i), flags);
        }
    }

    /**
     * Writes the Parcelable {@link LongSparseArray} into a Parcel.
     *
     * @param dest The Parcel in which the sparse is written.
     * @param flags The flags to use for describing the parcelable object.
     * @param val The sparse array to be written.
     */
    public static void writeLongSparseArrayToParcel(@NonNull Parcel dest, int flags, @Nullable LongSparseArray<? extends Parcelable> val) {
        // Keys are written as longs; this order must match readLongSparseArrayFromParcel.
        int cnt = val == null ? -1 : val.size();
        dest.writeInt(cnt);
        for (int i = 0; i < cnt; i++) {
            long key = val.keyAt(i);
            dest.writeLong(key);
            dest.writeParcelable(val.valueAt(i), flags);
        }
    }

    /**
     * Reads an array of {@code Boolean}s from a {@link Parcel}.
     *
     * @param p Parcel to read from.
     * @param dest Object where to store data.
     */
    public static void readSparseBooleanArray(@NonNull Parcel p,
                                              @NonNull SparseArrayCompat<Boolean> dest) {
        // There is no null marker; entries are added with put without clearing dest, so keys
        // already in dest that are absent from the parcel remain.
        int cnt = p.readInt();
        for (int i = 0; i < cnt; i++) {
            int key = p.readInt();
            Boolean value = ParcelCompat.readBoolean(p);
            dest.put(key, value);
        }
    }

    /**
     * Writes a {@code SparseArrayCompat<Boolean>} into a Parcel.
     *
     * @param dest Parcel in which the sparse is written.
     * @param val Sparse array to be written.
     */
    public static void writeSparseBooleanArray(@NonNull Parcel dest,
                                               @NonNull SparseArrayCompat<Boolean> val) {
        int cnt = val.size();
        dest.writeInt(cnt);
        for (int i = 0; i < cnt; i++) {
            int key = val.keyAt(i);
            dest.writeInt(key);
            // A null value is written as false, so it reads back as Boolean.FALSE rather than
            // null.
            ParcelCompat.writeBoolean(dest, val.valueAt(i) == Boolean.TRUE);
        }
    }
}
