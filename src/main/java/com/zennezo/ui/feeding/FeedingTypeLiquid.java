/*
 * Holds the category code and type code of a liquid feeding and carries them across a Parcel.
 * equals and hashCode both use exactly these two ints.
 */
package com.zennezo.ui.feeding;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A model holding the activity type and the liquid type of a liquid feeding
 */
public final class FeedingTypeLiquid implements Parcelable {
    public int category;
    public int type;

    /**
     * Creates an instance
     */
    public FeedingTypeLiquid() {
        // Both codes start at zero.
        category = 0;
        type = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also returns false for null.
        if (!(o instanceof FeedingTypeLiquid)) return false;
        final FeedingTypeLiquid that = (FeedingTypeLiquid) o;
        return category == that.category &&
                type == that.type;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps the two methods consistent.
        return Objects.hash(category, type);
    }

    @Override
    public String toString() {
        return "FeedingTypeLiquid{" +
                "mActivityType=" + category +
                ", mLiquidType=" + type +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes category first and then type, so any reader must read the two ints in that order.
        dest.writeInt(this.category);
        dest.writeInt(this.type);
    }

    public FeedingTypeLiquid(int unused) {}

    public static final Creator<FeedingTypeLiquid> CREATOR = new TypedParcelableCreator(4);
}
