/*
 * Parcelable record of one breastfeeding session: owning user and child ids, created and end
 * times, a side-switch count, left and right TimerInfo, notes and a generated guid. It is passed
 * between the timer service and the manager in message bundles, so writeToParcel and the Parcel
 * constructor must handle the fields in the same order.
 */
package com.zennezo.feeding;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.ui.feeding.FeedingUtils;

public class BreastfeedingTimerActivity implements Parcelable {

    /**
     * -1 marks an unset id, matching the manager's hasTargetChild check.
     */
    private long userLocalId = -1L;

    private long childLocalId = -1L;

    /**
     * Long.MIN_VALUE marks a time not yet set; setCreatedDate and setEndDate replace it.
     */
    private long createdDate = Long.MIN_VALUE;

    private long endDate = Long.MIN_VALUE;

    private int sideSwitchesCount;

    /**
     * Generated once for each new session and carried through parcelling, so a copy received from
     * the service has the same guid as the one that was sent.
     */
    @NonNull
    private final String guid;

    @NonNull
    private TimerInfo leftTimer;

    @NonNull
    private TimerInfo rightTimer;

    @Nullable
    private String notes;

    public BreastfeedingTimerActivity(long userLocalId, long childLocalId) {
        this(userLocalId, childLocalId, new TimerInfo(), new TimerInfo());
    }

    /**
     * Each call generates a fresh guid, so two sessions created with identical arguments are not
     * equal.
     */
    public BreastfeedingTimerActivity(long userLocalId, long childLocalId, @NonNull TimerInfo leftTimer,
                                      @NonNull TimerInfo rightTimer) {
        guid = FeedingUtils.generateUid();
        this.userLocalId = userLocalId;
        this.childLocalId = childLocalId;
        this.leftTimer = leftTimer;
        this.rightTimer = rightTimer;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side requires
     * the same change on the other.
     */
    protected BreastfeedingTimerActivity(Parcel in) {
        guid = in.readString();
        this.userLocalId = in.readLong();
        this.childLocalId = in.readLong();
        this.createdDate = in.readLong();
        this.endDate = in.readLong();
        this.sideSwitchesCount = in.readInt();
        this.leftTimer = in.readParcelable(TimerInfo.class.getClassLoader());
        this.rightTimer = in.readParcelable(TimerInfo.class.getClassLoader());
        this.notes = in.readString();
    }

    public void incrementSideSwitches() {
        sideSwitchesCount++;
    }

    public void setChildLocalId(long childLocalId) {
        this.childLocalId = childLocalId;
    }

    public void setCreatedDate(long v) {
        createdDate = v;
    }

    public long getChildLocalId() {
        return childLocalId;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public long getEndDate() {
        return endDate;
    }

    @NonNull
    public String getGuid() {
        return guid;
    }

    @NonNull
    public TimerInfo getLeftTimer() {
        return leftTimer;
    }

    @Nullable
    public String getNotes() {
        return notes;
    }

    @NonNull
    public TimerInfo getRightTimer() {
        return rightTimer;
    }

    public int getSideSwitchesCount() {
        return sideSwitchesCount;
    }

    public long getUserLocalId() {
        return userLocalId;
    }

    public void setEndDate(long v) {
        endDate = v;
    }

    public void setNotes(@Nullable String notes) {
        this.notes = notes;
    }

    public void setUserLocalId(long userLocalId) {
        this.userLocalId = userLocalId;
    }

    /**
     * Every field takes part, guid included, so only a copy of the same session with unchanged
     * state compares equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BreastfeedingTimerActivity that = (BreastfeedingTimerActivity) o;
        return
                userLocalId == that.userLocalId &&
                childLocalId == that.childLocalId &&
                createdDate == that.createdDate &&
                endDate == that.endDate &&
                sideSwitchesCount == that.sideSwitchesCount &&
                ObjectsCompat.equals(guid, that.guid) &&
                ObjectsCompat.equals(leftTimer, that.leftTimer) &&
                ObjectsCompat.equals(rightTimer, that.rightTimer) &&
                ObjectsCompat.equals(notes, that.notes);
    }

    /**
     * Hashes the same fields equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return ObjectsCompat.hash(userLocalId, childLocalId, createdDate, endDate,
                sideSwitchesCount, guid, leftTimer, rightTimer, notes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeLong(userLocalId);
        dest.writeLong(childLocalId);
        dest.writeLong(createdDate);
        dest.writeLong(endDate);
        dest.writeInt(sideSwitchesCount);
        dest.writeParcelable(leftTimer, flags);
        dest.writeParcelable(rightTimer, flags);
        dest.writeString(notes);
    }

    public static final Creator<BreastfeedingTimerActivity> CREATOR = new Creator<BreastfeedingTimerActivity>() {
        @Override
        public BreastfeedingTimerActivity createFromParcel(Parcel in) {
            return new BreastfeedingTimerActivity(in);
        }

        @Override
        public BreastfeedingTimerActivity[] newArray(int size) {
            return new BreastfeedingTimerActivity[size];
        }
    };
}
