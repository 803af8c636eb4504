/*
 * Abstract base record for a tracked activity. It holds owner ids, uids, a type code, start, end
 * and modify timestamps, and notes, and it adds Android Parcelable support and value equality.
 * Subclasses call the Parcel constructor and writeToParcel here first and then append their own
 * fields, so the base fields always come first in a parcel, in one fixed order. copy() is left to
 * each subclass, which rebuilds itself through its constructor and the setters declared here.
 * Unset timestamps hold Long.MIN_VALUE, and mLocalId holds -1 until one is assigned.
 */
package com.zennezo.feeding.activities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.ui.feeding.FeedingUtils;

abstract public class Activity implements Parcelable {
    /**
     * Starts at -1 and keeps that value until setLocalId or the Parcel constructor replaces it.
     */
    public long mLocalId = -1;
    public long mUserLocalId;
    public long mChildLocalId;
    @Nullable
    public String mAppSessionUid;
    @Nullable
    public String mUid;
    @Nullable
    public String mEndEventUid;
    /**
     * Final, so the type code is fixed at construction; every constructor sets it, and the Parcel
     * constructor takes it from the stream.
     */
    public final int mActivityType;

    /**
     * Long.MIN_VALUE marks a date that was never set, as the getters below document.
     */
    public long mStartDate = Long.MIN_VALUE;
    public long mEndDate = Long.MIN_VALUE;
    public long mModifyDate = Long.MIN_VALUE;

    @Nullable
    public String mNotes;

    /**
     * Leaves both owner ids at -1, the same value mLocalId starts with.
     */
    public Activity(int activityType) {
        this(activityType, -1, -1);
    }

    public Activity(int activityType, long userLocalId, long childLocalId) {
        mActivityType = activityType;
        mUserLocalId = userLocalId;
        mChildLocalId = childLocalId;
    }

    /**
     * Reads in exactly the order writeToParcel writes: three longs, two strings, the type int,
     * three longs, then notes and the end-event uid. Moving a read on one side without the other
     * shifts every later value, and subclass constructors read their own fields right after this
     * returns.
     */
    public Activity(Parcel in) {
        mLocalId = in.readLong();
        mUserLocalId = in.readLong();
        mChildLocalId = in.readLong();
        mAppSessionUid = in.readString();
        mUid = in.readString();
        mActivityType = in.readInt();
        mStartDate = in.readLong();
        mEndDate = in.readLong();
        mModifyDate = in.readLong();
        mNotes = in.readString();
        mEndEventUid = in.readString();
    }

    /**
     * Implementations build a new instance of their own class and copy every field into it through
     * the setters.
     */
    @NonNull
    public abstract Activity copy();

    @Override
    public int describeContents() {
        // Zero, because the parcel holds only primitives and strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses call this first and append after it, so this order is the prefix every
        // subclass Parcel constructor expects.
        dest.writeLong(mLocalId);
        dest.writeLong(mUserLocalId);
        dest.writeLong(mChildLocalId);
        dest.writeString(mAppSessionUid);
        dest.writeString(mUid);
        dest.writeInt(mActivityType);
        dest.writeLong(mStartDate);
        dest.writeLong(mEndDate);
        dest.writeLong(mModifyDate);
        dest.writeString(mNotes);
        dest.writeString(mEndEventUid);
    }

    public int getActivityType() {
        return mActivityType;
    }

    public void generateUid() {
        // Replaces any current uid with whatever FeedingUtils.generateUid() returns.
        setUid(FeedingUtils.generateUid());
    }

    @Nullable
    public String getAppSessionUid() {
        return mAppSessionUid;
    }

    public void setAppSessionUid(@Nullable String appSessionUid) {
        mAppSessionUid = appSessionUid;
    }

    @Nullable
    public String getUid() {
        return mUid;
    }

    public void setUid(@Nullable String uid) {
        mUid = uid;
    }

    public long getLocalId() {
        return mLocalId;
    }

    public void setLocalId(long localId) {
        mLocalId = localId;
    }

    public long getUserLocalId() {
        return mUserLocalId;
    }

    public void setUserLocalId(long userLocalId) {
        mUserLocalId = userLocalId;
    }

    public long getChildLocalId() {
        return mChildLocalId;
    }

    public void setChildLocalId(long childLocalId) {
        mChildLocalId = childLocalId;
    }

    @Nullable
    public String getEndEventUid() {
        return mEndEventUid;
    }

    public void setEndEventUid(@Nullable String endEventUid) {
        mEndEventUid = endEventUid;
    }

    /**
     * @return the start date or {@link Long#MIN_VALUE}
     */
    public long getStartDate() {
        return mStartDate;
    }

    public void setStartDate(long startDate) {
        mStartDate = startDate;
    }

    /**
     * @return the end date or {@link Long#MIN_VALUE}
     */
    public long getEndDate() {
        return mEndDate;
    }

    public void setEndDate(long endDate) {
        mEndDate = endDate;
    }

    /**
     * @return the modify date or {@link Long#MIN_VALUE}
     */
    public long getModifyDate() {
        return mModifyDate;
    }

    public void setModifyDate(long modifyDate) {
        mModifyDate = modifyDate;
    }

    @Nullable
    public String getNotes() {
        return mNotes;
    }

    public void setNotes(@Nullable String notes) {
        mNotes = notes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass() rather than instanceof, so a BottleActivity never equals a
        // DiaperActivity or any other subclass even when all base fields match. Subclasses call
        // this first and then compare their own fields.
        if (o == null || getClass() != o.getClass()) return false;
        Activity activity = (Activity) o;
        // Reads mActivityType as a field, not through getActivityType(), so a subclass override of
        // the getter does not affect this comparison. Strings go through ObjectsCompat.equals, so
        // two nulls count as equal.
        return mLocalId == activity.mLocalId &&
                mUserLocalId == activity.mUserLocalId &&
                mChildLocalId == activity.mChildLocalId &&
                mActivityType == activity.mActivityType &&
                mStartDate == activity.mStartDate &&
                mEndDate == activity.mEndDate &&
                mModifyDate == activity.mModifyDate &&
                ObjectsCompat.equals(mAppSessionUid, activity.mAppSessionUid) &&
                ObjectsCompat.equals(mUid, activity.mUid) &&
                ObjectsCompat.equals(mEndEventUid, activity.mEndEventUid) &&
                ObjectsCompat.equals(mNotes, activity.mNotes);
    }

    @Override
    public int hashCode() {
        // Hashes the same eleven fields that equals compares, so equal objects get equal hashes;
        // the primitives are boxed for ObjectsCompat.hash.
        return ObjectsCompat.hash(
                mLocalId,
                mUserLocalId,
                mChildLocalId,
                mAppSessionUid,
                mUid,
                mEndEventUid,
                mActivityType,
                mStartDate,
                mEndDate,
                mModifyDate,
                mNotes);
    }

    @Override
    public String toString() {
        return "Activity{" +
                "mLocalId=" + mLocalId +
                ", mUserLocalId=" + mUserLocalId +
                ", mChildLocalId=" + mChildLocalId +
                ", mAppSessionUid='" + mAppSessionUid + '\'' +
                ", mUid='" + mUid + '\'' +
                ", mEndEventUid='" + mEndEventUid + '\'' +
                ", mActivityType=" + mActivityType +
                ", mStartDate=" + mStartDate +
                ", mEndDate=" + mEndDate +
                ", mModifyDate=" + mModifyDate +
                ", mNotes='" + mNotes + '\'' +
                '}';
    }
}
