/*
 * Activity with a caller-chosen type code and an optional title, used directly and as the parent
 * of DurationActivity. The code is kept in mType, which getActivityType returns in place of the
 * base field. Parcels append mType and then mTitle after the base fields.
 */
package com.zennezo.feeding.activities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

public class GenericActivity extends Activity {
    public static final Parcelable.Creator<GenericActivity> CREATOR = new Parcelable.Creator<GenericActivity>() {
        @Override
        public GenericActivity createFromParcel(Parcel in) {
            return new GenericActivity(in);
        }

        @Override
        public GenericActivity[] newArray(int size) {
            return new GenericActivity[size];
        }
    };

    /**
     * Holds the caller's type code; setActivityType can change it later even though the base field
     * is final.
     */
    public int mType;

    @Nullable
    public String mTitle;

    public GenericActivity(int activityType) {
        // Passes 0 to the base, so the base mActivityType is 0 while mType holds the caller's
        // code; the three-argument constructor gives both the same value.
        super(0);
        mType = activityType;
    }

    @Override
    public int getActivityType() {
        // Returns mType rather than the base field, so copy() and subclasses see the code set by
        // either constructor or by setActivityType.
        return mType;
    }

    public void setActivityType(int type) {
        mType = type;
    }

    public GenericActivity(int activityType, long userLocalId, long childLocalId) {
        super(activityType, userLocalId, childLocalId);
        mType = activityType;
    }

    public GenericActivity(Parcel in) {
        // After the base fields, reads the type int and the nullable title in writeToParcel's
        // order.
        super(in);
        mType = in.readInt();
        mTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mType);
        dest.writeString(mTitle);
    }

    @NonNull
    @Override
    public GenericActivity copy() {
        // getActivityType() feeds the three-argument constructor, so both the copy's base type
        // field and its mType take this object's mType.
        GenericActivity result = new GenericActivity(getActivityType(), getUserLocalId(), getChildLocalId());
        result.setLocalId(getLocalId());
        result.setAppSessionUid(getAppSessionUid());
        result.setUid(getUid());
        result.setStartDate(getStartDate());
        result.setEndDate(getEndDate());
        result.setModifyDate(getModifyDate());
        result.setNotes(getNotes());
        result.setEndEventUid(getEndEventUid());
        result.setTitle(getTitle());
        return result;
    }

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(@Nullable String title) {
        mTitle = title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        GenericActivity that = (GenericActivity) o;
        // The base equals has already compared the base type field; this adds mType and the
        // nullable title.
        return mType == that.mType && ObjectsCompat.equals(mTitle, that.mTitle);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(super.hashCode(), mType, mTitle);
    }

    @Override
    public String toString() {
        return "GenericActivity{" +
                "mActivityType=" + mType +
                ", mTitle='" + mTitle + '\'' +
                '}';
    }
}
