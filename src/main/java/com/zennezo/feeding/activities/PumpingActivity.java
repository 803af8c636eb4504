/*
 * Pumping record that adds to the base Activity fields a last-side code, an input-method code for
 * each side and a volume for each side, passing type code 3 to the base. Left and right values are
 * stored separately and are never summed here. Three ints and two doubles follow the base fields
 * in the parcel, and the Parcel constructor, writeToParcel, copy, equals and hashCode all list the
 * same five fields.
 */
package com.zennezo.feeding.activities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

public class PumpingActivity extends Activity {
    /**
     * Static CREATOR that Android uses to rebuild a PumpingActivity from a parcel through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<PumpingActivity> CREATOR = new Parcelable.Creator<PumpingActivity>() {
        @Override
        public PumpingActivity createFromParcel(Parcel in) {
            return new PumpingActivity(in);
        }

        @Override
        public PumpingActivity[] newArray(int size) {
            return new PumpingActivity[size];
        }
    };

    /**
     * Side and input-method codes default to 0 and are stored without range checks.
     */
    public int mLastSide = 0;
    public int mLeftSideInputMethod = 0;
    public int mRightSideInputMethod = 0;
    /**
     * Volumes default to 0.0, and the setters accept any double, including negatives and NaN.
     */
    public double mLeftSideVolume;
    public double mRightSideVolume;

    public PumpingActivity() {
        super(3);
    }

    public PumpingActivity(long userLocalId, long childLocalId) {
        super(3, userLocalId, childLocalId);
    }

    public PumpingActivity(Parcel in) {
        // Base prefix first, then ints for last side and for the left and right input methods,
        // then the left and right volume doubles; this must match writeToParcel exactly.
        super(in);
        mLastSide = in.readInt();
        mLeftSideInputMethod = in.readInt();
        mRightSideInputMethod = in.readInt();
        mLeftSideVolume = in.readDouble();
        mRightSideVolume = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mLastSide);
        dest.writeInt(mLeftSideInputMethod);
        dest.writeInt(mRightSideInputMethod);
        dest.writeDouble(mLeftSideVolume);
        dest.writeDouble(mRightSideVolume);
    }

    @NonNull
    @Override
    public PumpingActivity copy() {
        // Type code 3 comes from the constructor, and the other base fields and all five pumping
        // fields are copied, so the result equals this object.
        PumpingActivity copy = new PumpingActivity(getUserLocalId(), getChildLocalId());
        copy.setLocalId(getLocalId());
        copy.setAppSessionUid(getAppSessionUid());
        copy.setUid(getUid());
        copy.setStartDate(getStartDate());
        copy.setEndDate(getEndDate());
        copy.setModifyDate(getModifyDate());
        copy.setNotes(getNotes());
        copy.setEndEventUid(getEndEventUid());
        copy.setLastSide(mLastSide);
        copy.setLeftSideInputMethod(mLeftSideInputMethod);
        copy.setRightSideInputMethod(mRightSideInputMethod);
        copy.setLeftSideVolume(mLeftSideVolume);
        copy.setRightSideVolume(mRightSideVolume);
        return copy;
    }

    public int getLastSide() {
        return mLastSide;
    }

    public void setLastSide(int lastSide) {
        mLastSide = lastSide;
    }

    public int getLeftSideInputMethod() {
        return mLeftSideInputMethod;
    }

    public void setLeftSideInputMethod(int leftSideInputMethod) {
        mLeftSideInputMethod = leftSideInputMethod;
    }

    public int getRightSideInputMethod() {
        return mRightSideInputMethod;
    }

    public void setRightSideInputMethod(int rightSideInputMethod) {
        mRightSideInputMethod = rightSideInputMethod;
    }

    public double getLeftSideVolume() {
        return mLeftSideVolume;
    }

    public void setLeftSideVolume(double leftSideVolume) {
        mLeftSideVolume = leftSideVolume;
    }

    public double getRightSideVolume() {
        return mRightSideVolume;
    }

    public void setRightSideVolume(double rightSideVolume) {
        mRightSideVolume = rightSideVolume;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        PumpingActivity that = (PumpingActivity) o;
        // Double.compare makes NaN volumes equal to each other and tells 0.0 from -0.0, which
        // matches the boxed values hashed in hashCode.
        return mLastSide == that.mLastSide &&
                mLeftSideInputMethod == that.mLeftSideInputMethod &&
                mRightSideInputMethod == that.mRightSideInputMethod &&
                Double.compare(that.mLeftSideVolume, mLeftSideVolume) == 0 &&
                Double.compare(that.mRightSideVolume, mRightSideVolume) == 0;
    }

    @Override
    public int hashCode() {
        // Combines the base hash with the five pumping fields, the same set equals checks.
        return ObjectsCompat.hash(super.hashCode(), mLastSide, mLeftSideInputMethod, mRightSideInputMethod, mLeftSideVolume, mRightSideVolume);
    }

    @Override
    public String toString() {
        // Appends the pumping fields directly after super.toString().
        return "PumpingActivity{" +
                "super=" + super.toString() +
                "mLastSide=" + mLastSide +
                ", mLeftSideInputMethod=" + mLeftSideInputMethod +
                ", mRightSideInputMethod=" + mRightSideInputMethod +
                ", mLeftSideVolume=" + mLeftSideVolume +
                ", mRightSideVolume=" + mRightSideVolume +
                '}';
    }
}
