/*
 * Holds an activity type and a liquid type as two ints, both 0 until set, and lets the pair travel
 * through an Android Parcel. writeToParcel writes the two ints in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. equals and hashCode
 * both depend on exactly these two fields.
 */
package com.zennezo.ui.feeding;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class FeedingTypeWithInput implements Parcelable {
    /**
     * Rebuilds instances from a Parcel through the Parcel constructor, and sizes typed arrays for
     * Parcelable array handling.
     */
    public static final Creator<FeedingTypeWithInput> CREATOR = new Creator<FeedingTypeWithInput>() {
        @Override
        public FeedingTypeWithInput createFromParcel(Parcel parcel) {
            return new FeedingTypeWithInput(parcel);
        }

        @Override
        public FeedingTypeWithInput[] newArray(int i10) {
            return new FeedingTypeWithInput[i10];
        }
    };

    public int mActivityType = 0;
    public int mLiquidType = 0;

    public FeedingTypeWithInput() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FeedingTypeWithInput)) {
            return false;
        }
        FeedingTypeWithInput feedingTypeInput = (FeedingTypeWithInput) obj;
        return this.mActivityType == feedingTypeInput.mActivityType &&
                this.mLiquidType == feedingTypeInput.mLiquidType;
    }

    public int getActivityType() {
        return this.mActivityType;
    }

    public int getLiquidType() {
        return this.mLiquidType;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances hash alike in sets
        // and maps.
        return Objects.hash(this.mActivityType, this.mLiquidType);
    }

    public void setActivityType(int i10) {
        this.mActivityType = i10;
    }

    public void setLiquidType(int i10) {
        this.mLiquidType = i10;
    }

    @Override
    public String toString() {
        return "FeedingTypeLiquid{" +
                "mActivityType=" + this.mActivityType +
                ", mLiquidType=" + this.mLiquidType +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The activity type must be written first: the Parcel constructor reads by position, so
        // changing the order on only one side would swap the two values.
        parcel.writeInt(this.mActivityType);
        parcel.writeInt(this.mLiquidType);
    }

    public FeedingTypeWithInput(Parcel parcel) {
        this.mActivityType = parcel.readInt();
        this.mLiquidType = parcel.readInt();
    }
}
