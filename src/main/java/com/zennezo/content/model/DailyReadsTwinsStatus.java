/*
 * Records which daily read keys have been watched, as an array of DailyRead objects sorted by key
 * so that isViewed can answer by binary search. The Builder turns raw key strings into that sorted
 * array, while the Parcel path writes and reads the array in its existing order and relies on it
 * already being sorted. A single lookupKey object is changed on every isViewed call, so all
 * lookups on one instance share that state.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import java.util.Arrays;

public class DailyReadsTwinsStatus implements Parcelable {

    public static class Builder {
        public String[] watchedDailyReads;

        @NonNull
        public DailyReadsTwinsStatus build() {
            // setWatchedDailyReads must be called before build, since the array's length is read
            // directly.
            int drl = watchedDailyReads.length;
            DailyRead[] dailyReads = new DailyRead[drl];
            for (int i = 0; i < drl; i++) {
                dailyReads[i] = new DailyRead(watchedDailyReads[i]);
            }
            // Sorting is what makes the binary search in isViewed valid; keys {"c", "a", "b"}
            // become a, b, c, and duplicates are kept.
            Arrays.sort(dailyReads);
            return new DailyReadsTwinsStatus(dailyReads);
        }

        public Builder setWatchedDailyReads(@NonNull String[] watchedDailyReads) {
            this.watchedDailyReads = watchedDailyReads;
            return this;
        }
    }

    /**
     * Wraps one key string so it can be sorted, compared and parceled; ordering and equality both
     * follow the key's String order.
     */
    public static class DailyRead implements Parcelable, Comparable<DailyRead> {

        @NonNull
        public String key;

        public DailyRead(@NonNull String key) {
            this.key = key;
        }

        public DailyRead(@NonNull Parcel in) {
            key = in.readString();
        }


        public static final Creator<DailyRead> CREATOR = new Creator<DailyRead>() {
            @Override
            public DailyRead createFromParcel(Parcel in) {
                return new DailyRead(in);
            }

            @Override
            public DailyRead[] newArray(int size) {
                return new DailyRead[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int parcelableFlags) {
            parcel.writeString(key);
        }

        @Override
        public int compareTo(DailyRead another) {
            // Plain lexicographic String order, which is the order Arrays.sort uses in
            // Builder.build and the order Arrays.binarySearch expects in isViewed.
            return key.compareTo(another.key);
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DailyRead dailyRead = (DailyRead) o;
            return key.equals(dailyRead.key);
        }

        @Override
        public int hashCode() {
            return ObjectsCompat.hash(key);
        }

        public void setKey(@NonNull String key) {
            this.key = key;
        }
    }

    /**
     * Stores the array as given without sorting or copying, so it must already be sorted by key
     * for isViewed to give correct answers.
     */
    public DailyReadsTwinsStatus(@NonNull DailyRead[] twinsStatus) {
        this.dailyReads = twinsStatus;
    }

    public DailyReadsTwinsStatus(@NonNull Parcel in) {
        // The Parcel yields a generic Parcelable array; copyOfRange turns it into a typed
        // DailyRead array, and a null array becomes empty, so dailyReads is never null after
        // unparceling.
        Parcelable[] parcelables = in.readParcelableArray(DailyRead.class.getClassLoader());
        if (parcelables != null) {
            dailyReads = Arrays.copyOfRange(parcelables, 0, parcelables.length, DailyRead[].class);
        } else {
            dailyReads = new DailyRead[0];
        }
    }

    /**
     * Reusable search key for isViewed, so a lookup needs no new object; its key is overwritten on
     * each call.
     */
    public final DailyRead lookupKey = new DailyRead("");

    public final DailyRead[] dailyReads;

    public static final Creator<DailyReadsTwinsStatus> CREATOR = new Creator<DailyReadsTwinsStatus>() {
        @Override
        public DailyReadsTwinsStatus createFromParcel(Parcel in) {
            return new DailyReadsTwinsStatus(in);
        }

        @Override
        public DailyReadsTwinsStatus[] newArray(int size) {
            return new DailyReadsTwinsStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int parcelableFlags) {
        parcel.writeParcelableArray(dailyReads, parcelableFlags);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DailyReadsTwinsStatus that = (DailyReadsTwinsStatus) o;
        // Arrays.equals compares element by element, so the same keys in a different order are not
        // equal.
        return Arrays.equals(dailyReads, that.dailyReads);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(dailyReads);
    }

    /**
     * A null or empty key returns false without searching. binarySearch returns a non-negative
     * index only when an element with an equal key exists, so any negative result means not
     * viewed.
     */
    public boolean isViewed(@Nullable String key) {
        boolean viewed = false;
        if (!TextUtils.isEmpty(key)) {
            lookupKey.setKey(key);
            viewed = Arrays.binarySearch(dailyReads, lookupKey) >= 0;
        }
        return viewed;
    }
}
