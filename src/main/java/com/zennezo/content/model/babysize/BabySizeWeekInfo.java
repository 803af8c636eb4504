package com.zennezo.content.model.babysize;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

/**
 * Holds the sizes for the previous, current and next week around one week. Each slot may be null
 * on its own, and equals treats two null slots as equal.
 */
public class BabySizeWeekInfo implements Parcelable {

    @Nullable
    public BabySize prevBabySize;

    @Nullable
    public BabySize currentBabySize;

    @Nullable
    public BabySize nextBabySize;

    public BabySizeWeekInfo() {}

    /**
     *
     * @return return {@link BabySize} for previous week or null if the object wasn't set.
     */
    @Nullable
    public BabySize getPrevBabySize() {
        return prevBabySize;
    }

    /**
     * @return {@link BabySize} for current week or null if the object wasn't set.
     */
    public BabySize getCurrentBabySize() {
        return currentBabySize;
    }

    /**
     * @return {@link BabySize} for next week or null if the object wasn't set.
     */
    public BabySize getNextBabySize() {
        return nextBabySize;
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        return ObjectsCompat.hash(prevBabySize, currentBabySize, nextBabySize);
    }

    /**
     * @see Object#equals(Object)
     */
    @SuppressWarnings({"SimplifiableIfStatement", "RedundantIfStatement"})
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BabySizeWeekInfo that = (BabySizeWeekInfo) o;
        if (!ObjectsCompat.equals(prevBabySize, that.prevBabySize)) return false;
        if (!ObjectsCompat.equals(currentBabySize, that.currentBabySize)) return false;
        return ObjectsCompat.equals(nextBabySize, that.nextBabySize);
    }

    /**
     * An invocation of this method of a Parcelable class instance
     * should return a bitmask indicating the set of special object types
     * marshaled by the Parcelable.
     *
     * @return a bitmask indicating the set of special object types marshaled by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @see Parcelable#writeToParcel(Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class of each value and accepts null, so an empty slot comes
        // back as null. These three writes must stay in the same order as the reads in
        // BabySizeWeekInfo(Parcel).
        dest.writeParcelable(prevBabySize, flags);
        dest.writeParcelable(currentBabySize, flags);
        dest.writeParcelable(nextBabySize, flags);
    }

    public BabySizeWeekInfo(Parcel in) {
        // The BabySize class loader is passed so the recorded class can be resolved on reading.
        // Reads follow the prev, current, next write order.
        prevBabySize = in.readParcelable(BabySize.class.getClassLoader());
        currentBabySize = in.readParcelable(BabySize.class.getClassLoader());
        nextBabySize = in.readParcelable(BabySize.class.getClassLoader());
    }

    /**
     * Set the {@link BabySize} for previous week.
     *
     * @param prev is previous {@link BabySize}.
     */
    public void setPrevBabySize(@Nullable BabySize prev) {
        this.prevBabySize = prev;
    }

    /**
     * Set the {@link BabySize} for current week.
     *
     * @param current is current {@link BabySize}.
     */
    public void setCurrentBabySize(@Nullable BabySize current) {
        this.currentBabySize = current;
    }

    /**
     * Set the {@link BabySize} for next week.
     *
     * @param next is next {@link BabySize}.
     */
    public void setNextBabySize(@Nullable BabySize next) {
        this.nextBabySize = next;
    }

    public static final Parcelable.Creator<BabySizeWeekInfo> CREATOR = new Parcelable.Creator<BabySizeWeekInfo>() {

        @Override
        public BabySizeWeekInfo createFromParcel(Parcel source) {
            return new BabySizeWeekInfo(source);
        }

        @Override
        public BabySizeWeekInfo[] newArray(int size) {
            return new BabySizeWeekInfo[size];
        }
    };

}
