/*
 * Holds checked flags keyed by group position and lets them travel through a Parcel. Writing and
 * reading both go through SparseArrayUtils, so the two calls must keep the same format. CREATOR
 * rebuilds an instance from a parcel.
 */
package com.zennezo.ui.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SparseArrayCompat;

import com.zennezo.utils.SparseArrayUtils;

public class ReportLossGroupsState implements Parcelable {
    public final static Creator<ReportLossGroupsState> CREATOR = new Creator<ReportLossGroupsState>() {
        @Override
        public ReportLossGroupsState createFromParcel(Parcel parcel) {
            return new ReportLossGroupsState(parcel);
        }

        @Override
        public ReportLossGroupsState[] newArray(int size) {
            return new ReportLossGroupsState[size];
        }
    };

    /**
     * A position that was never set is absent, and isChecked then returns the caller's default.
     */
    public final SparseArrayCompat<Boolean> checkedStates;

    public ReportLossGroupsState() {
        super();
        checkedStates = new SparseArrayCompat<>();
    }

    /**
     * Calls the no-argument constructor first so the array exists before the parcel contents are
     * read into it.
     */
    public ReportLossGroupsState(Parcel parcel) {
        this();
        SparseArrayUtils.readSparseBooleanArray(parcel, this.checkedStates);
    }

    public void clear() {
        this.checkedStates.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isChecked(int groupPosition, boolean defaultValue) {
        return this.checkedStates.get(groupPosition, defaultValue);
    }

    public void setChecked(int groupPosition, boolean b) {
        this.checkedStates.put(groupPosition, b);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        SparseArrayUtils.writeSparseBooleanArray(parcel, this.checkedStates);
    }
}
