/*
 * Holds a list of daily read ids together with the subset the user has already viewed. It answers
 * whether a given id is still new. It can be sent through a Parcel, and it compares equal by both
 * lists.
 */
package com.zennezo.ui.feeding;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import java.util.ArrayList;
import java.util.List;

public class DailyReadStatus implements Parcelable {

    public final List<String> mDailyReadIds;
    public final List<String> mViewedDailyReadIds;

    /**
     * Both lists are kept by reference, not copied.
     */
    public DailyReadStatus(
            @NonNull  List<String> dailyReadIds,
            @NonNull  List<String> viewedDailyReadIds) {
        mDailyReadIds = dailyReadIds;
        mViewedDailyReadIds = viewedDailyReadIds;
    }

    /**
     * New means requested but not yet viewed. With ids [a, b] and viewed [b], isNew(a) is true,
     * isNew(b) is false, and isNew(c) is false because c was never requested.
     */
    public boolean isNew(@Nullable String guid) {
        return mDailyReadIds.contains(guid) && !mViewedDailyReadIds.contains(guid);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DailyReadStatus that = (DailyReadStatus) o;
        return ObjectsCompat.equals(mDailyReadIds, that.mDailyReadIds) &&
                ObjectsCompat.equals(mViewedDailyReadIds, that.mViewedDailyReadIds);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(mDailyReadIds, mViewedDailyReadIds);
    }

    @Override
    public String toString() {
        return "DailyReadStatus{" +
                "mDailyReadIds=" + mDailyReadIds +
                ", mViewedDailyReads=" + mViewedDailyReadIds +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads the two lists back in this order into fresh ArrayLists.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mDailyReadIds);
        dest.writeStringList(mViewedDailyReadIds);
    }

    public DailyReadStatus(Parcel in) {
        mDailyReadIds = new ArrayList<>();
        in.readStringList(mDailyReadIds);
        mViewedDailyReadIds = new ArrayList<>();
        in.readStringList(mViewedDailyReadIds);
    }

    public static final Parcelable.Creator<DailyReadStatus> CREATOR =
            new Parcelable.Creator<DailyReadStatus>() {
                @Override
                public DailyReadStatus createFromParcel(Parcel source) {
                    return new DailyReadStatus(source);
                }

                @Override
                public DailyReadStatus[] newArray(int size) {
                    return new DailyReadStatus[size];
                }
            };
}
