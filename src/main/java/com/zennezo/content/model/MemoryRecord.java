/*
 * Holds one mutable record of fourteen values: local and server identifiers, a name, four long
 * timestamps and four flags. It can be built with chained setters, duplicated with copy(),
 * compared by value, and sent through an Android Parcel. Every setter returns the same instance,
 * which is what lets copy() build its duplicate in a single expression. Parcel transfer goes out
 * through writeToParcel and back in through the Parcel constructor, and the two must handle the
 * fields in the same order. CREATOR is the hook the framework uses to reach that constructor.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

public class MemoryRecord implements Parcelable {

    /**
     * Starts at -1 rather than 0, as mLocalChildId also does. A record made by the no-arg
     * constructor keeps these values until a setter, a direct field write or the Parcel
     * constructor replaces them.
     */
    public long mLocalId = -1;
    @Nullable
    public String mServerUid;
    @Nullable
    public String mServerPregnancyUid;
    @Nullable
    public String mServerChildUid;
    public long mLocalChildId = -1;
    /**
     * The four long times start at Long.MIN_VALUE rather than 0, so a caller that stores a real
     * zero never matches the starting value.
     */
    public long mTimeOfLoss = Long.MIN_VALUE;
    @Nullable
    public String mName;
    public long mDateToRemember = Long.MIN_VALUE;
    public long mDateCreated = Long.MIN_VALUE;
    public long mDateModified = Long.MIN_VALUE;
    /**
     * The four flags take Java's default of false until set.
     */
    public boolean mIsHealingActive;
    public boolean mIsMemoryEnabled;
    public boolean mIsUserHealingReported;
    public boolean mIsUserMemoryReported;

    public MemoryRecord() {
    }

    @NonNull
    public MemoryRecord copy() {
        // Passes every one of the fourteen fields through its setter, so the result equals this
        // record under equals(). Strings are immutable and the rest are primitives, so sharing the
        // references still leaves the two records independent. A field added to the class must be
        // added here too, or the copy keeps that field's starting value.
        return new MemoryRecord()
                .setLocalId(mLocalId)
                .setServerUid(mServerUid)
                .setServerPregnancyUid(mServerPregnancyUid)
                .setServerChildUid(mServerChildUid)
                .setLocalChildId(mLocalChildId)
                .setTimeOfLoss(mTimeOfLoss)
                .setName(mName)
                .setDateToRemember(mDateToRemember)
                .setDateCreated(mDateCreated)
                .setDateModified(mDateModified)
                .setHealingActive(mIsHealingActive)
                .setMemoryEnabled(mIsMemoryEnabled)
                .setUserHealingReported(mIsUserHealingReported)
                .setUserMemoryReported(mIsUserMemoryReported);
    }

    public long getDateCreated() {
        return mDateCreated;
    }

    public long getDateModified() {
        return mDateModified;
    }

    public long getDateToRemember() {
        return mDateToRemember;
    }

    public long getLocalChildId() {
        return mLocalChildId;
    }

    public long getLocalId() {
        return mLocalId;
    }

    @Nullable
    public String getName() {
        return mName;
    }

    @Nullable
    public String getServerChildUid() {
        return mServerChildUid;
    }

    @Nullable
    public String getServerPregnancyUid() {
        return mServerPregnancyUid;
    }

    @Nullable
    public String getServerUid() {
        return mServerUid;
    }

    public long getTimeOfLoss() {
        return mTimeOfLoss;
    }

    public boolean isHealingActive() {
        return mIsHealingActive;
    }

    public boolean isMemoryEnabled() {
        return mIsMemoryEnabled;
    }

    public boolean isUserHealingReported() {
        return mIsUserHealingReported;
    }

    public boolean isUserMemoryReported() {
        return mIsUserMemoryReported;
    }

    /**
     * Each setter returns this so calls can be chained, as copy() does. No setter validates its
     * argument, so a negative id or a Long.MIN_VALUE time is stored as given.
     */
    public MemoryRecord setDateCreated(long dateCreated) {
        this.mDateCreated = dateCreated;
        return this;
    }

    public MemoryRecord setDateModified(long dateModified) {
        this.mDateModified = dateModified;
        return this;
    }

    public MemoryRecord setDateToRemember(long dateToRemember) {
        this.mDateToRemember = dateToRemember;
        return this;
    }

    public MemoryRecord setHealingActive(boolean healingActive) {
        this.mIsHealingActive = healingActive;
        return this;
    }

    public MemoryRecord setLocalChildId(long localChildId) {
        this.mLocalChildId = localChildId;
        return this;
    }

    public MemoryRecord setLocalId(long localId) {
        this.mLocalId = localId;
        return this;
    }

    public MemoryRecord setMemoryEnabled(boolean memoryEnabled) {
        this.mIsMemoryEnabled = memoryEnabled;
        return this;
    }

    public MemoryRecord setName(@Nullable String name) {
        this.mName = name;
        return this;
    }

    public MemoryRecord setServerChildUid(@Nullable String serverChildUid) {
        this.mServerChildUid = serverChildUid;
        return this;
    }

    public MemoryRecord setServerPregnancyUid(@Nullable String serverPregnancyUid) {
        this.mServerPregnancyUid = serverPregnancyUid;
        return this;
    }

    public MemoryRecord setServerUid(@Nullable String serverUid) {
        this.mServerUid = serverUid;
        return this;
    }

    public MemoryRecord setTimeOfLoss(long timeOfLoss) {
        this.mTimeOfLoss = timeOfLoss;
        return this;
    }

    public MemoryRecord setUserHealingReported(boolean userHealingReported) {
        this.mIsUserHealingReported = userHealingReported;
        return this;
    }

    public MemoryRecord setUserMemoryReported(boolean userMemoryReported) {
        this.mIsUserMemoryReported = userMemoryReported;
        return this;
    }

    /*
     * Object methods
     */


    @Override
    public boolean equals(Object o) {
        // Compares all fourteen fields: primitives with ==, and the nullable Strings with
        // ObjectsCompat.equals, so two null names match. Using getClass() rather than instanceof
        // means a subclass instance never equals a plain MemoryRecord.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MemoryRecord that = (MemoryRecord) o;
        return mLocalId == that.mLocalId &&
                mLocalChildId == that.mLocalChildId &&
                mTimeOfLoss == that.mTimeOfLoss &&
                mDateToRemember == that.mDateToRemember &&
                mDateCreated == that.mDateCreated &&
                mDateModified == that.mDateModified &&
                mIsHealingActive == that.mIsHealingActive &&
                mIsMemoryEnabled == that.mIsMemoryEnabled &&
                mIsUserHealingReported == that.mIsUserHealingReported &&
                mIsUserMemoryReported == that.mIsUserMemoryReported &&
                ObjectsCompat.equals(mServerUid, that.mServerUid) &&
                ObjectsCompat.equals(mServerPregnancyUid, that.mServerPregnancyUid) &&
                ObjectsCompat.equals(mServerChildUid, that.mServerChildUid) &&
                ObjectsCompat.equals(mName, that.mName);
    }

    @Override
    public int hashCode() {
        // Hashes thirteen of the fourteen fields, leaving out mIsUserMemoryReported. Records that
        // are equal still hash alike, because equals checks every field that is hashed here.
        return ObjectsCompat.hash(mLocalId, mServerUid, mServerPregnancyUid, mServerChildUid,
                mLocalChildId, mTimeOfLoss, mName, mDateToRemember, mDateCreated, mDateModified,
                mIsHealingActive, mIsMemoryEnabled, mIsUserHealingReported);
    }

    @NonNull
    @Override
    public String toString() {
        // A null String prints as 'null' inside the quotes, which looks the same as the
        // four-letter text null.
        return "MemoryRecord{" +
                "mLocalId=" + mLocalId +
                ", mServerUid='" + mServerUid + '\'' +
                ", mServerPregnancyUid='" + mServerPregnancyUid + '\'' +
                ", mServerChildUid='" + mServerChildUid + '\'' +
                ", mLocalChildId=" + mLocalChildId +
                ", mTimeOfLoss=" + mTimeOfLoss +
                ", mName='" + mName + '\'' +
                ", mDateToRemember=" + mDateToRemember +
                ", mDateCreated=" + mDateCreated +
                ", mDateModified=" + mDateModified +
                ", mIsHealingActive=" + mIsHealingActive +
                ", mIsMemoryEnabled=" + mIsMemoryEnabled +
                ", mIsUserHealingReported=" + mIsUserHealingReported +
                ", mIsUserMemoryReported=" + mIsUserMemoryReported +
                '}';
    }

    /*
     * Parcelable implementation
     */


    public MemoryRecord(Parcel in) {
        // Reads in exactly the order writeToParcel writes, with longs and strings interleaved. The
        // parcel carries no field names, so swapping two readLong lines would silently swap, for
        // example, mTimeOfLoss and mDateToRemember instead of failing.
        mLocalId = in.readLong();
        mServerUid = in.readString();
        mServerPregnancyUid = in.readString();
        mServerChildUid = in.readString();
        mLocalChildId = in.readLong();
        mTimeOfLoss = in.readLong();
        mName = in.readString();
        mDateToRemember = in.readLong();
        mDateCreated = in.readLong();
        mDateModified = in.readLong();

        // ParcelCompat reads each flag back from the int that ParcelCompat.writeBoolean stored.
        // The four flags come after the ten other fields here, just as they do on the write side.
        mIsHealingActive = ParcelCompat.readBoolean(in);
        mIsMemoryEnabled = ParcelCompat.readBoolean(in);
        mIsUserHealingReported = ParcelCompat.readBoolean(in);
        mIsUserMemoryReported = ParcelCompat.readBoolean(in);
    }

    /**
     * Android looks this static field up by name when unparcelling. newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Creator<MemoryRecord> CREATOR = new Creator<MemoryRecord>() {
        @Override
        public MemoryRecord createFromParcel(Parcel in) {
            return new MemoryRecord(in);
        }

        @Override
        public MemoryRecord[] newArray(int size) {
            return new MemoryRecord[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because nothing in this record is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout. A new field must be written and read at the
        // same position in both methods, or every later field is read from the wrong slot.
        dest.writeLong(mLocalId);
        dest.writeString(mServerUid);
        dest.writeString(mServerPregnancyUid);
        dest.writeString(mServerChildUid);
        dest.writeLong(mLocalChildId);
        dest.writeLong(mTimeOfLoss);
        dest.writeString(mName);
        dest.writeLong(mDateToRemember);
        dest.writeLong(mDateCreated);
        dest.writeLong(mDateModified);

        ParcelCompat.writeBoolean(dest, mIsHealingActive);
        ParcelCompat.writeBoolean(dest, mIsMemoryEnabled);
        ParcelCompat.writeBoolean(dest, mIsUserHealingReported);
        ParcelCompat.writeBoolean(dest, mIsUserMemoryReported);
    }
}
