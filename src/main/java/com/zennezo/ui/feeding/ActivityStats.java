/*
 * Holds a date range and a row count for activities, plus a day timestamp and a follow-on row
 * count that ActivityRangeLoader fills in later, and travels between components as a Parcelable.
 */
package com.zennezo.ui.feeding;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class ActivityStats implements Parcelable {
    public static final Parcelable.Creator<ActivityStats> CREATOR = new ParcelCreator(4);

    public final long start;
    public final long end;
    public final int count;

    /**
     * Mutable, unlike the range fields, because they are set after construction; equals and
     * hashCode include them.
     */
    public long timestamp;
    public int sequence;

    public ActivityStats(long start, long end, int count) {
        this.start = start;
        this.end = end;
        this.count = count;
    }

    /**
     * Must read the fields in the exact order writeToParcel writes them: start, end, timestamp,
     * count, sequence.
     */
    public ActivityStats(Parcel source) {
        this.start = source.readLong();
        this.end = source.readLong();
        this.timestamp = source.readLong();
        this.count = source.readInt();
        this.sequence = source.readInt();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ActivityStats.class != o.getClass()) return false;
        ActivityStats that = (ActivityStats) o;
        return this.start == that.start
                && this.end == that.end
                && this.count == that.count
                && this.timestamp == that.timestamp
                && this.sequence == that.sequence;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.start, this.end, this.count, this.timestamp, this.sequence);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Longs first, then ints; any change to this order needs the same change in the Parcel
        // constructor.
        dest.writeLong(this.start);
        dest.writeLong(this.end);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.count);
        dest.writeInt(this.sequence);
    }
}
