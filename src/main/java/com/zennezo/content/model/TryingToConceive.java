/*
 * Holds one record made of a local id, a start date, a conception type code and an active flag.
 * The record can be copied, compared by value, printed and passed through a Parcel. Before any
 * setter is called, the id is -1, the start date is Long.MIN_VALUE and the type is 0. Each setter
 * returns this, which lets copy build the new instance in a single chained expression.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

public class TryingToConceive implements Parcelable {

    /**
     * Starts at -1 until setLocalId or a Parcel supplies a value.
     */
    public long mLocalId = -1;
    /**
     * Long.MIN_VALUE is the starting value, which cannot be confused with any ordinary date value
     * a caller would set.
     */
    public long mStartDate = Long.MIN_VALUE;
    public int mConceptionType = 0;
    public boolean mIsActive;

    public TryingToConceive() {}

    @NonNull
    public TryingToConceive copy() {
        return new TryingToConceive()
            .setLocalId(mLocalId)
            .setStartDate(mStartDate)
            .setConceptionType(mConceptionType)
            .setActive(mIsActive);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TryingToConceive tryingToConceive = (TryingToConceive) o;
        // Equality needs all four primitive fields to match exactly.
        return mLocalId == tryingToConceive.mLocalId &&
                mStartDate == tryingToConceive.mStartDate &&
                mIsActive == tryingToConceive.mIsActive &&
                mConceptionType == tryingToConceive.mConceptionType;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, boxing each one, so equal records
        // always hash alike.
        return ObjectsCompat.hash(mLocalId, mStartDate, mIsActive, mConceptionType);
    }

    @NonNull
    @Override
    public String toString() {
        // The conception type is wrapped in single quotes even though it is an int, so the output
        // reads, for example, mConceptionType='0'.
        return "TryingToConceive{" +
                "mLocalId=" + mLocalId +
                ", mStartDate=" + mStartDate +
                ", mConceptionType='" + mConceptionType + '\'' +
                ", mIsActive=" + mIsActive +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is long, long, int, boolean, and the Parcel constructor must read in
        // that same order. ParcelCompat writes the boolean in a way that also works on older
        // Android versions that have no Parcel.writeBoolean.
        dest.writeLong(mLocalId);
        dest.writeLong(mStartDate);
        dest.writeInt(mConceptionType);
        ParcelCompat.writeBoolean(dest, mIsActive);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TryingToConceive(Parcel in) {
        // Reads the values back in exactly the order writeToParcel wrote them.
        mLocalId = in.readLong();
        mStartDate = in.readLong();
        mConceptionType = in.readInt();
        mIsActive = ParcelCompat.readBoolean(in);
    }

    public static final Parcelable.Creator<TryingToConceive> CREATOR =
            new Parcelable.Creator<TryingToConceive>() {
        @Override
        public TryingToConceive createFromParcel(Parcel source) {
            return new TryingToConceive(source);
        }

        @Override
        public TryingToConceive[] newArray(int size) {
            return new TryingToConceive[size];
        }
    };

    public int getConceptionType() {
        return mConceptionType;
    }

    public long getLocalId() {
        return mLocalId;
    }

    public long getStartDate() {
        return mStartDate;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public TryingToConceive setActive(boolean active) {
        mIsActive = active;
        return this;
    }

    public TryingToConceive setConceptionType(int conceptionType) {
        mConceptionType = conceptionType;
        return this;
    }

    public TryingToConceive setLocalId(long localId) {
        mLocalId = localId;
        return this;
    }

    public TryingToConceive setStartDate(long startDate) {
        mStartDate = startDate;
        return this;
    }
}
