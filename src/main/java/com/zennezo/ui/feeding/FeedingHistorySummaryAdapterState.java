/*
 * Stores which summary positions are expanded, as position-to-Boolean pairs, and carries them
 * through a Parcel. isExpanded gives the caller's default for positions with no entry.
 * writeToParcel and the Parcel constructor use SparseArrayUtils' matching write and read helpers,
 * so the two must stay in the same format.
 */
package com.zennezo.ui.feeding;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SparseArrayCompat;

import com.zennezo.utils.SparseArrayUtils;

public class FeedingHistorySummaryAdapterState implements Parcelable {
    public static final Creator<FeedingHistorySummaryAdapterState> CREATOR = new Creator<FeedingHistorySummaryAdapterState>() {
        @Override
        public FeedingHistorySummaryAdapterState createFromParcel(Parcel source) {
            return new FeedingHistorySummaryAdapterState(source);
        }

        @Override
        public FeedingHistorySummaryAdapterState[] newArray(int size) {
            return new FeedingHistorySummaryAdapterState[size];
        }
    };
    public final SparseArrayCompat<Boolean> expandedStates = new SparseArrayCompat<>();

    public FeedingHistorySummaryAdapterState() {
    }

    public FeedingHistorySummaryAdapterState(Parcel in) {
        this();
        // Reads into the still empty array created by the field initializer.
        SparseArrayUtils.readSparseBooleanArray(in, expandedStates);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isExpanded(int position, boolean defaultValue) {
        // Positions never set, or all of them after clear(), return defaultValue.
        return expandedStates.get(position, defaultValue);
    }

    public void setExpanded(int position, boolean expanded) {
        // Keyed by position, so an entry stays with its position, not with the item shown there,
        // when items move.
        expandedStates.put(position, expanded);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        SparseArrayUtils.writeSparseBooleanArray(dest, expandedStates);
    }

    public void clear() {
        expandedStates.clear();
    }
}
