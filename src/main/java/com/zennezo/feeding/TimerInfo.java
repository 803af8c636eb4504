/*
 * Holds a timer's state as four values: first and last start times, accumulated elapsed
 * milliseconds and a running flag. It carries that state across Parcel boundaries. Setters return
 * this so calls can be chained. equals and hashCode both use all four fields, so two instances
 * match only when every field does.
 */
package com.zennezo.feeding;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

public class TimerInfo implements Parcelable {
    /**
     * Both start times stay at Long.MIN_VALUE until a setter assigns them, so a fresh instance
     * does not equal one whose start times are 0.
     */
    private long firstStartRealtime = Long.MIN_VALUE;
    private long lastStartRealtime = Long.MIN_VALUE;
    /**
     * Changed only through setTotalElapsedMilliseconds; nothing here adds elapsed time by itself.
     */
    private long totalElapsedMilliseconds;
    private boolean running;

    public TimerInfo() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final TimerInfo that = (TimerInfo) obj;

        return (this.firstStartRealtime == that.firstStartRealtime)
                && (this.lastStartRealtime == that.lastStartRealtime)
                && (this.totalElapsedMilliseconds == that.totalElapsedMilliseconds)
                && (this.running == that.running);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(firstStartRealtime,
                lastStartRealtime,
                totalElapsedMilliseconds,
                running);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor, which reads the same four values
        // in the same order. Reordering either side shifts every value that follows.
        dest.writeLong(firstStartRealtime);
        dest.writeLong(lastStartRealtime);
        dest.writeLong(totalElapsedMilliseconds);
        ParcelCompat.writeBoolean(dest, running);
    }

    protected TimerInfo(Parcel in) {
        this.firstStartRealtime = in.readLong();
        this.lastStartRealtime = in.readLong();
        this.totalElapsedMilliseconds = in.readLong();
        this.running = ParcelCompat.readBoolean(in);
    }

    /**
     * Parcelable needs this field. createFromParcel hands the Parcel to the protected constructor,
     * and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<TimerInfo> CREATOR = new Creator<TimerInfo>() {
        @Override
        public TimerInfo createFromParcel(Parcel source) {
            return new TimerInfo(source);
        }

        @Override
        public TimerInfo[] newArray(int size) {
            return new TimerInfo[size];
        }
    };

    /**
     * Returns this for chaining, for example new
     * TimerInfo().setFirstStartRealtime(t).setLastStartRealtime(t).setRunning(true).
     */
    public TimerInfo setFirstStartRealtime(long firstStartRealtime) {
        this.firstStartRealtime = firstStartRealtime;
        return this;
    }

    public TimerInfo setLastStartRealtime(long lastStartRealtime) {
        this.lastStartRealtime = lastStartRealtime;
        return this;
    }

    public TimerInfo setRunning(boolean running) {
        this.running = running;
        return this;
    }

    public long getFirstStartRealtime() {
        return firstStartRealtime;
    }

    public long getLastStartRealtime() {
        return lastStartRealtime;
    }

    public long getTotalElapsedMilliseconds() {
        return totalElapsedMilliseconds;
    }

    public TimerInfo setTotalElapsedMilliseconds(long totalElapsedMilliseconds) {
        this.totalElapsedMilliseconds = totalElapsedMilliseconds;
        return this;
    }

    public boolean isRunning() {
        return running;
    }
}
