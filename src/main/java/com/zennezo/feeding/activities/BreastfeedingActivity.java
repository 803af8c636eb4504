/*
 * Breastfeeding record that adds to the base Activity fields separate left and right timer
 * durations, first-side and last-side codes, a side-switch count and an input-method code, passing
 * type code 1 to the base. In the parcel, two longs and four ints follow the base fields. The
 * Parcel constructor, writeToParcel, copy, equals and hashCode all list the same six fields, so
 * adding one means touching each of them.
 */
package com.zennezo.feeding.activities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

public class BreastfeedingActivity extends Activity {
    /**
     * Static CREATOR that Android uses to rebuild a BreastfeedingActivity from a parcel through
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<BreastfeedingActivity> CREATOR = new Parcelable.Creator<BreastfeedingActivity>() {
        @Override
        public BreastfeedingActivity createFromParcel(Parcel in) {
            return new BreastfeedingActivity(in);
        }

        @Override
        public BreastfeedingActivity[] newArray(int size) {
            return new BreastfeedingActivity[size];
        }
    };

    /**
     * Two independent durations; nothing in this class adds them up or checks them against the
     * start and end dates.
     */
    public long mLeftTimerDurationMs;
    public long mRightTimerDurationMs;
    /**
     * Side codes default to 0, and the setters store any int without a range check.
     */
    public int mLastSide = 0;
    public int mFirstSide = 0;
    /**
     * Java default 0; only setSideSwitchesCount, copy and the Parcel constructor change it, and
     * this class never increments it.
     */
    public int mSideSwitchesCount;
    public int mInputMethod = 0;

    public BreastfeedingActivity() {
        super(1);
    }

    public BreastfeedingActivity(long userLocalId, long childLocalId) {
        super(1, userLocalId, childLocalId);
    }

    public BreastfeedingActivity(Parcel in) {
        // Base fields come first, then long, long and four ints, matching writeToParcel line for
        // line.
        super(in);
        mLeftTimerDurationMs = in.readLong();
        mRightTimerDurationMs = in.readLong();
        mLastSide = in.readInt();
        mFirstSide = in.readInt();
        mSideSwitchesCount = in.readInt();
        mInputMethod = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is what the Parcel constructor reads back: left duration, right duration,
        // last side, first side, switch count, input method.
        super.writeToParcel(dest, flags);
        dest.writeLong(mLeftTimerDurationMs);
        dest.writeLong(mRightTimerDurationMs);
        dest.writeInt(mLastSide);
        dest.writeInt(mFirstSide);
        dest.writeInt(mSideSwitchesCount);
        dest.writeInt(mInputMethod);
    }

    @NonNull
    @Override
    public BreastfeedingActivity copy() {
        // Type code 1 comes from the constructor along with the owner ids; the other base fields
        // and then the six breastfeeding fields are set one by one.
        BreastfeedingActivity copy = new BreastfeedingActivity(getUserLocalId(), getChildLocalId());
        copy.setLocalId(getLocalId());
        copy.setAppSessionUid(getAppSessionUid());
        copy.setUid(getUid());
        copy.setStartDate(getStartDate());
        copy.setEndDate(getEndDate());
        copy.setModifyDate(getModifyDate());
        copy.setNotes(getNotes());
        copy.setEndEventUid(getEndEventUid());
        copy.setLeftTimerDurationMs(mLeftTimerDurationMs);
        copy.setRightTimerDurationMs(mRightTimerDurationMs);
        copy.setLastSide(mLastSide);
        copy.setFirstSide(mFirstSide);
        copy.setSideSwitchesCount(mSideSwitchesCount);
        copy.setInputMethod(mInputMethod);
        return copy;
    }

    public long getLeftTimerDurationMs() {
        return mLeftTimerDurationMs;
    }

    public void setLeftTimerDurationMs(long leftTimerDurationMs) {
        mLeftTimerDurationMs = leftTimerDurationMs;
    }

    public long getRightTimerDurationMs() {
        return mRightTimerDurationMs;
    }

    public void setRightTimerDurationMs(long rightTimerDurationMs) {
        mRightTimerDurationMs = rightTimerDurationMs;
    }

    public int getLastSide() {
        return mLastSide;
    }

    public void setLastSide(int lastSide) {
        mLastSide = lastSide;
    }

    public int getFirstSide() {
        return mFirstSide;
    }

    public void setFirstSide(int firstSide) {
        mFirstSide = firstSide;
    }

    public int getSideSwitchesCount() {
        return mSideSwitchesCount;
    }

    public void setSideSwitchesCount(int sideSwitchesCount) {
        mSideSwitchesCount = sideSwitchesCount;
    }

    public int getInputMethod() {
        return mInputMethod;
    }

    public void setInputMethod(int inputMethod) {
        mInputMethod = inputMethod;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match first, then base equality, then the six fields, all integral, so == is
        // enough.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        BreastfeedingActivity that = (BreastfeedingActivity) o;
        return mLeftTimerDurationMs == that.mLeftTimerDurationMs &&
                mRightTimerDurationMs == that.mRightTimerDurationMs &&
                mLastSide == that.mLastSide &&
                mFirstSide == that.mFirstSide &&
                mSideSwitchesCount == that.mSideSwitchesCount &&
                mInputMethod == that.mInputMethod;
    }

    @Override
    public int hashCode() {
        // Combines the base hash with the same six fields equals compares.
        return ObjectsCompat.hash(
                super.hashCode(),
                mLeftTimerDurationMs,
                mRightTimerDurationMs,
                mLastSide,
                mFirstSide,
                mSideSwitchesCount,
                mInputMethod);
    }

    @NonNull
    @Override
    public String toString() {
        return "BreastfeedingActivity{" +
                "super=" + super.toString() +
                "mLeftTimerDurationMs=" + mLeftTimerDurationMs +
                ", mRightTimerDurationMs=" + mRightTimerDurationMs +
                ", mLastSide=" + mLastSide +
                ", mFirstSide=" + mFirstSide +
                ", mSideSwitchesCount=" + mSideSwitchesCount +
                ", mInputMethod=" + mInputMethod +
                '}';
    }
}
