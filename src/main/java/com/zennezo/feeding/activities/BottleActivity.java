/*
 * Bottle-feeding record that adds a kind code, an input-method code and a volume to the base
 * Activity fields, passing type code 2 to the base. Parcels carry the base fields first and these
 * three after them. copy() rebuilds an instance equal to this one, field by field.
 */
package com.zennezo.feeding.activities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

public class BottleActivity extends Activity {
    /**
     * Android reads this static CREATOR to unparcel; it routes to the Parcel constructor, so the
     * stream is rebuilt as a BottleActivity.
     */
    public static final Parcelable.Creator<BottleActivity> CREATOR = new Parcelable.Creator<BottleActivity>() {
        @Override
        public BottleActivity createFromParcel(Parcel in) {
            return new BottleActivity(in);
        }

        @Override
        public BottleActivity[] newArray(int size) {
            return new BottleActivity[size];
        }
    };

    public int mType = 0;
    public int mInputMethod = 0;
    public double mVolume;

    public BottleActivity() {
        super(2);
    }

    public BottleActivity(long userLocalId, long childLocalId) {
        super(2, userLocalId, childLocalId);
    }

    /**
     * super(in) must run first because the base fields sit at the front of the parcel; then come
     * int, int and double, in writeToParcel's order.
     */
    public BottleActivity(Parcel in) {
        super(in);
        mType = in.readInt();
        mInputMethod = in.readInt();
        mVolume = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mType);
        dest.writeInt(mInputMethod);
        dest.writeDouble(mVolume);
    }

    @NonNull
    @Override
    public BottleActivity copy() {
        // The constructor fixes type code 2 and the owner ids, and the setters below copy the
        // other base fields, so a new base field needs a line here too.
        BottleActivity copy = new BottleActivity(getUserLocalId(), getChildLocalId());
        copy.setLocalId(getLocalId());
        copy.setAppSessionUid(getAppSessionUid());
        copy.setUid(getUid());
        copy.setStartDate(getStartDate());
        copy.setEndDate(getEndDate());
        copy.setModifyDate(getModifyDate());
        copy.setNotes(getNotes());
        copy.setEndEventUid(getEndEventUid());

        copy.setType(mType);
        copy.setInputMethod(mInputMethod);
        copy.setVolume(mVolume);

        return copy;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getInputMethod() {
        return mInputMethod;
    }

    public void setInputMethod(int inputMethod) {
        mInputMethod = inputMethod;
    }

    public double getVolume() {
        return mVolume;
    }

    public void setVolume(double volume) {
        mVolume = volume;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        BottleActivity that = (BottleActivity) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // how the boxed Double in hashCode hashes.
        return mType == that.mType &&
                mInputMethod == that.mInputMethod &&
                Double.compare(that.mVolume, mVolume) == 0;
    }

    @Override
    public int hashCode() {
        // Folds the base hash in with the three bottle fields, so equal instances hash alike.
        return ObjectsCompat.hash(super.hashCode(), mType, mInputMethod, mVolume);
    }

    @NonNull
    @Override
    public String toString() {
        return "BottleActivity{" +
                "super=" + super.toString() +
                "mType=" + mType +
                ", mInputMethod=" + mInputMethod +
                ", mVolume=" + mVolume +
                '}';
    }
}
