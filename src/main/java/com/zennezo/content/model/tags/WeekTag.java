package com.zennezo.content.model.tags;

import android.os.Parcel;

/**
 * Equality and hashing depend only on the week number.
 */
public class WeekTag implements Tag {

    public final int week;

    public WeekTag(int week) {
        this.week = week;
    }

    @Override
    public final String getLabel(TagLabels tl) {
        // The label comes from TagLabels for this week number.
        return tl.getWeekLabel(week);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WeekTag weekTag = (WeekTag) o;

        return week == weekTag.week;
    }

    @Override
    public int hashCode() {
        // The week itself is the hash, which is consistent with equals.
        return week;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A single int, read back by createFromParcel.
        dest.writeInt(this.week);
    }

    public static final Creator<WeekTag> CREATOR = new Creator<WeekTag>() {
        @Override
        public WeekTag createFromParcel(Parcel source) {
            return new WeekTag(source.readInt());
        }

        @Override
        public WeekTag[] newArray(int size) {
            return new WeekTag[size];
        }
    };
}
