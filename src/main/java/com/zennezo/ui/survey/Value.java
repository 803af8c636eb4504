/*
 * Abstract base for parcelable answer values, identified by answer id.
 */
package com.zennezo.ui.survey;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.ObjectsCompat;

public abstract class Value implements Parcelable {

    public final long answerId;

    public Value(long answerId) {
        this.answerId = answerId;
    }

    /**
     * Reads answerId as the first value, so a subclass's writeToParcel must call
     * super.writeToParcel before writing its own fields.
     */
    public Value(Parcel parcel) {
        this.answerId = parcel.readLong();
    }

    public long getAnswerId() {
        return answerId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so values of different subclasses are never equal
        // even with the same answerId.
        if (o == null || getClass() != o.getClass()) return false;
        Value value = (Value) o;
        return answerId == value.answerId;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(answerId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(answerId);
    }
}
