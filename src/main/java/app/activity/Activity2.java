package app.activity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.feeding.FeedingUtils;

import java.util.Objects;

/**
 * Base of the tracker's entries as the activities table stores them (ActivityCursorHelper) and the
 * sync sends them. Subclasses write these fields first in writeToParcel and append their own, and
 * each subclass's Parcel constructor calls super(in) first. Long.MIN_VALUE means a date is not set,
 * -1 that an id is not set.
 */
public abstract class Activity2 implements Parcelable {
    /** Local row id, -1 until the row is stored. */
    public long id = -1L;
    public long userLocalId;
    public long childId;
    /** The entry's uid, shared with the server. */
    @Nullable
    public String serverId;
    @Nullable
    public String appSessionUid;
    @Nullable
    public String endEventUid;
    public final int activityType;
    public long startTime = Long.MIN_VALUE;
    public long endTime = Long.MIN_VALUE;
    public long createdAt = Long.MIN_VALUE;
    public long updatedAt = Long.MIN_VALUE;
    @Nullable
    public String notes;
    public int syncStatus;
    public boolean deleted;

    public Activity2(int activityType) {
        this(activityType, -1L, -1L);
    }

    public Activity2(int activityType, long userLocalId, long childId) {
        this.activityType = activityType;
        this.userLocalId = userLocalId;
        this.childId = childId;
    }

    /** Reads in the order writeToParcel writes. */
    public Activity2(Parcel in) {
        id = in.readLong();
        userLocalId = in.readLong();
        childId = in.readLong();
        serverId = in.readString();
        appSessionUid = in.readString();
        endEventUid = in.readString();
        activityType = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        createdAt = in.readLong();
        updatedAt = in.readLong();
        notes = in.readString();
        syncStatus = in.readInt();
        deleted = in.readInt() != 0;
    }

    /** A new instance with every field copied; a subclass copies its own fields too. */
    @NonNull
    public abstract Activity2 copy();

    public final int getType() {
        return activityType;
    }

    public final int getActivityType() {
        return activityType;
    }

    /**
     * Stamps a new entry before it is first shown: a fresh uid (the one shared with the server)
     * and the time it was created.
     */
    public final void start() {
        serverId = FeedingUtils.generateUid();
        createdAt = System.currentTimeMillis();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(userLocalId);
        dest.writeLong(childId);
        dest.writeString(serverId);
        dest.writeString(appSessionUid);
        dest.writeString(endEventUid);
        dest.writeInt(activityType);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(createdAt);
        dest.writeLong(updatedAt);
        dest.writeString(notes);
        dest.writeInt(syncStatus);
        dest.writeInt(deleted ? 1 : 0);
    }

    /** Copies the base fields into copy, for the subclasses' copy(). */
    protected final <T extends Activity2> T copyBaseTo(T copy) {
        copy.id = id;
        copy.serverId = serverId;
        copy.appSessionUid = appSessionUid;
        copy.endEventUid = endEventUid;
        copy.startTime = startTime;
        copy.endTime = endTime;
        copy.createdAt = createdAt;
        copy.updatedAt = updatedAt;
        copy.notes = notes;
        copy.syncStatus = syncStatus;
        copy.deleted = deleted;
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Activity2)) {
            return false;
        }
        Activity2 that = (Activity2) other;
        return id == that.id
                && userLocalId == that.userLocalId
                && childId == that.childId
                && activityType == that.activityType
                && startTime == that.startTime
                && endTime == that.endTime
                && createdAt == that.createdAt
                && updatedAt == that.updatedAt
                && syncStatus == that.syncStatus
                && deleted == that.deleted
                && Objects.equals(serverId, that.serverId)
                && Objects.equals(appSessionUid, that.appSessionUid)
                && Objects.equals(endEventUid, that.endEventUid)
                && Objects.equals(notes, that.notes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, userLocalId, childId, serverId, appSessionUid, endEventUid, activityType,
                startTime, endTime, createdAt, updatedAt, notes, syncStatus, deleted);
    }

    @Override
    public String toString() {
        return "Activity2{id=" + id + ", userLocalId=" + userLocalId + ", childId=" + childId
                + ", serverId=" + serverId + ", activityType=" + activityType + ", startTime=" + startTime
                + ", endTime=" + endTime + ", updatedAt=" + updatedAt + ", notes=" + notes + "}";
    }
}
