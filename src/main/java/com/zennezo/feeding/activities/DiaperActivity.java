/*
 * Diaper record that adds kind, color and consistency codes to the base Activity fields, passing
 * type code 4 to the base. All three are plain ints that default to 0. They follow the base fields
 * in the parcel, and copy, equals and hashCode all cover the same three.
 */
package com.zennezo.feeding.activities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

public class DiaperActivity extends Activity {
    /**
     * Static CREATOR that Android uses to rebuild a DiaperActivity from a parcel through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<DiaperActivity> CREATOR = new Parcelable.Creator<DiaperActivity>() {
        @Override
        public DiaperActivity createFromParcel(Parcel in) {
            return new DiaperActivity(in);
        }

        @Override
        public DiaperActivity[] newArray(int size) {
            return new DiaperActivity[size];
        }
    };

    /**
     * No range checks: any int is stored and parceled as given.
     */
    public int mType = 0;
    public int mColor = 0;
    public int mConsistency = 0;

    public DiaperActivity() {
        super(4);
    }

    public DiaperActivity(long userLocalId, long childLocalId) {
        super(4, userLocalId, childLocalId);
    }

    public DiaperActivity(Parcel in) {
        // super(in) must use up the base prefix before the three ints are read in type, color,
        // consistency order.
        super(in);
        mType = in.readInt();
        mColor = in.readInt();
        mConsistency = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mType);
        dest.writeInt(mColor);
        dest.writeInt(mConsistency);
    }

    @NonNull
    @Override
    public DiaperActivity copy() {
        // The constructor supplies type code 4 and the owner ids, and the rest of the base fields
        // are set one by one, so the copy equals this object.
        DiaperActivity copy = new DiaperActivity(getUserLocalId(), getChildLocalId());
        copy.setLocalId(getLocalId());
        copy.setAppSessionUid(getAppSessionUid());
        copy.setUid(getUid());
        copy.setStartDate(getStartDate());
        copy.setEndDate(getEndDate());
        copy.setModifyDate(getModifyDate());
        copy.setNotes(getNotes());
        copy.setEndEventUid(getEndEventUid());

        copy.setType(mType);
        copy.setColor(mColor);
        copy.setConsistency(mConsistency);
        return copy;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getConsistency() {
        return mConsistency;
    }

    public void setConsistency(int consistency) {
        mConsistency = consistency;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass() check keeps a DiaperActivity from equalling any other Activity subclass
        // with identical base fields.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        DiaperActivity that = (DiaperActivity) o;
        return mType == that.mType &&
                mColor == that.mColor &&
                mConsistency == that.mConsistency;
    }

    @Override
    public int hashCode() {
        // Hashes the base hash together with the three diaper codes, the same set equals checks.
        return ObjectsCompat.hash(super.hashCode(), mType, mColor, mConsistency);
    }

    @NonNull
    @Override
    public String toString() {
        return "DiaperActivity{" +
                "super=" + super.toString() +
                "mType=" + mType +
                "mColor=" + mColor +
                ", mConsistency=" + mConsistency +
                '}';
    }
}
