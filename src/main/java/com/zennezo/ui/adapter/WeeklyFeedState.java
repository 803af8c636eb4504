/*
 * Holds the scroll and selection state of a weekly feed so that it can travel through a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: weekId,
 * scrollPosition, the expanded flag, then a size-prefixed run of week numbers and a size-prefixed
 * run of item keys.
 */
package com.zennezo.ui.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

public class WeeklyFeedState implements Parcelable {
    /**
     * Scroll position.
     */
    public int scrollPosition;
    /**
     * The first visible item internal week ID.
     */
    public long weekId = -1;
    /**
     * A new instance starts with week number 0; a restored instance holds only what was in the
     * parcel.
     */
    private final Set<Integer> weekNumbers = new HashSet<>();
    public final Set<String> itemKeys = new HashSet<>();
    /**
     * Whether the feed's selected week item was expanded.
     */
    private boolean expanded;

    public WeeklyFeedState() {
        weekNumbers.add(0);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; each set's loop counts down
     * from the size written before its elements.
     */
    protected WeeklyFeedState(Parcel in) {
        weekId = in.readLong();
        scrollPosition = in.readInt();
        expanded = in.readInt() == 1;
        for (int I = in.readInt(); I > 0; --I)
            weekNumbers.add(in.readInt());
        for (int I = in.readInt(); I > 0; --I)
            itemKeys.add(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(weekId);
        dest.writeInt(scrollPosition);
        dest.writeInt(expanded ? 1 : 0);
        // The size goes first so the reader knows how many ints follow; HashSet order is not kept,
        // which does not matter for a set.
        dest.writeInt(weekNumbers.size());
        for (int I : weekNumbers)
            dest.writeInt(I);
        dest.writeInt(itemKeys.size());
        for (String key : itemKeys)
            dest.writeString(key);
    }

    public static final Parcelable.Creator<WeeklyFeedState> CREATOR = new Parcelable.Creator<WeeklyFeedState>() {
        @Override
        public WeeklyFeedState createFromParcel(Parcel in) {
            return new WeeklyFeedState(in);
        }

        @Override
        public WeeklyFeedState[] newArray(int size) {
            return new WeeklyFeedState[size];
        }
    };

    /**
     * Interface that declares states provider method.
     */
    public interface WeeklyFeedStateProvider {
        WeeklyFeedState getFeedState();
    }
}
