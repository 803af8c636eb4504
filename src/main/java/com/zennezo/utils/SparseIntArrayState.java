package com.zennezo.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

/**
 * Parcelable wrapper around a SparseIntArray.
 */
public class SparseIntArrayState implements Parcelable {
    public static final Parcelable.Creator<SparseIntArrayState> CREATOR =
            new Parcelable.Creator<SparseIntArrayState>() {

        @Override
        public SparseIntArrayState createFromParcel(Parcel in) {
            return new SparseIntArrayState(in);
        }

        @Override
        public SparseIntArrayState[] newArray(int size) {
            return new SparseIntArrayState[size];
        }
    };

    public final SparseIntArray state;

    public SparseIntArrayState(SparseIntArray array) {
        // The array is kept by reference, so later changes to it show in this state.
        state = array;
    }

    public SparseIntArrayState(Parcel source) {
        state = new SparseIntArray();
        readSparseIntArray(source, state);
    }

    public SparseIntArray getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeSparseIntArray(out, state);
    }

    /**
     * Reads an array of {@code integer}s from a {@link Parcel}.
     *
     * @param p Parcel to read from.
     * @param dest Object where to store data.
     */
    public static void readSparseIntArray(@NonNull Parcel p, @NonNull SparseIntArray dest) {
        // Format is a count, then an int key and an int value per entry; it must match
        // writeSparseIntArray. Entries are put into dest without clearing it.
        int cnt = p.readInt();
        for (int i = 0; i < cnt; i++) {
            int key = p.readInt();
            int value = p.readInt();
            dest.put(key, value);
        }
    }

    /**
     * Writes a {@code SparseIntArray} into a {@link Parcel}.
     *
     * @param dest Parcel in which the sparse is written.
     * @param val Sparse array to be written.
     */
    public static void writeSparseIntArray(@NonNull Parcel dest, @NonNull SparseIntArray val) {
        // There is no null marker, so val must not be null.
        int cnt = val.size();
        dest.writeInt(cnt);
        for (int i = 0; i < cnt; i++) {
            int key = val.keyAt(i);
            dest.writeInt(key);
            dest.writeInt(val.valueAt(i));
        }
    }
}
