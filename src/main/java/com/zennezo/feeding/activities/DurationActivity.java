/*
 * Generic activity that also records a duration. It extends GenericActivity, so it inherits the
 * caller-chosen type code and the title. Its parcel holds the Activity fields, then
 * GenericActivity's type and title, then one long, and its toString shows only the type and the
 * duration.
 */
package com.zennezo.feeding.activities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

public class DurationActivity extends GenericActivity {
    public static final Parcelable.Creator<DurationActivity> CREATOR = new Parcelable.Creator<DurationActivity>() {
        @Override
        public DurationActivity createFromParcel(Parcel in) {
            return new DurationActivity(in);
        }

        @Override
        public DurationActivity[] newArray(int size) {
            return new DurationActivity[size];
        }
    };

    /**
     * Plain long with Java default 0; nothing here ties it to the start or end dates.
     */
    public long mDurationMs;

    public DurationActivity(int activityType) {
        super(activityType);
    }

    public DurationActivity(int activityType, long userLocalId, long childLocalId) {
        super(activityType, userLocalId, childLocalId);
    }

    public DurationActivity(Parcel in) {
        // The chain reads Activity's fields, then GenericActivity's int and string, then this
        // long, and writeToParcel must keep that order.
        super(in);
        mDurationMs = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mDurationMs);
    }

    @NonNull
    @Override
    public DurationActivity copy() {
        // Passes getActivityType(), which returns GenericActivity's mType, to the three-argument
        // constructor, then copies the base fields, the title and the duration on top.
        DurationActivity copy = new DurationActivity(getActivityType(), getUserLocalId(), getChildLocalId());
        copy.setLocalId(getLocalId());
        copy.setAppSessionUid(getAppSessionUid());
        copy.setUid(getUid());
        copy.setStartDate(getStartDate());
        copy.setEndDate(getEndDate());
        copy.setModifyDate(getModifyDate());
        copy.setNotes(getNotes());
        copy.setEndEventUid(getEndEventUid());

        copy.setTitle(getTitle());
        copy.setDurationMs(getDurationMs());
        return copy;
    }

    public long getDurationMs() {
        return mDurationMs;
    }

    public void setDurationMs(long durationMs) {
        mDurationMs = durationMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // GenericActivity.equals has already compared type and title, so only the duration is
        // added here.
        if (!super.equals(o)) return false;
        DurationActivity that = (DurationActivity) o;
        return mDurationMs == that.mDurationMs;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(super.hashCode(), mDurationMs);
    }

    @Override
    public String toString() {
        return "DurationActivity{" +
                "mActivityType=" + getActivityType() +
                ", mDurationMs=" + mDurationMs +
                '}';
    }
}
