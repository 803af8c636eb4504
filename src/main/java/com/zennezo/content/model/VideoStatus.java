/*
 * Records which videos, each keyed by a group and an id, have been watched, and answers whether a
 * given pair is new, meaning absent from that record. The Builder pairs the group and id arrays
 * index by index into WatchedVideo entries and sorts them by group then id, because isNew finds
 * entries by binary search over that order. Lookups reuse one mutable probe entry instead of
 * allocating per call, so isNew writes to shared state. The watched list and each entry travel
 * through Parcels, and equality compares the arrays element by element.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import java.util.Arrays;

public class VideoStatus implements Parcelable {

    /**
     * Must be sorted by WatchedVideo.compareTo for isNew to answer correctly; the Builder sorts,
     * but the public constructor keeps the array it is given as is, so a direct caller must sort
     * first.
     */
    @NonNull
    public final WatchedVideo[] videos;
    // Reused search key for isNew() lookups
    @NonNull
    public final WatchedVideo probe = new WatchedVideo("", "");

    public static class Builder {
        public String[] groups;
        public String[] ids;

        public Builder() {
        }

        /**
         * Needs setWatchedVideos called first; entry i is built from groups[i] and ids[i], with
         * the count taken from groups. E.g. groups {"b","a"} and ids {"1","2"} give (b,1),(a,2),
         * sorted to (a,2),(b,1).
         */
        @NonNull
        public VideoStatus build() {
            final int N = groups.length;
            WatchedVideo[] videos = new WatchedVideo[N];
            for (int i = 0; i < N; i++) {
                videos[i] = new WatchedVideo(groups[i], ids[i]);
            }
            // This sort is what makes the binarySearch in isNew valid.
            Arrays.sort(videos);
            return new VideoStatus(videos);
        }

        public Builder setWatchedVideos(@NonNull String[] groups,
                                        @NonNull String[] ids) {
            this.groups = groups;
            this.ids = ids;
            return this;
        }
    }

    public VideoStatus(@NonNull WatchedVideo[] videos) {
        this.videos = videos;
    }

    /**
     * A null array becomes an empty list, after which isNew reports every non-empty pair as new.
     * copyOfRange converts the Parcelable[] from readParcelableArray into a WatchedVideo[].
     */
    public VideoStatus(@NonNull Parcel in) {
        Parcelable[] arr = in.readParcelableArray(WatchedVideo.class.getClassLoader());
        if (arr != null) {
            this.videos = Arrays.copyOfRange(arr, 0, arr.length, WatchedVideo[].class);
        } else {
            this.videos = new WatchedVideo[0];
        }
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeParcelableArray(this.videos, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoStatus> CREATOR = new Creator<VideoStatus>() {
        @Override
        public VideoStatus createFromParcel(Parcel in) {
            return new VideoStatus(in);
        }

        @Override
        public VideoStatus[] newArray(int size) {
            return new VideoStatus[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoStatus that = (VideoStatus) o;
        return Arrays.equals(videos, that.videos);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(videos);
    }

    /**
     * Returns false for a null or empty group or id, so such a pair never counts as new. Otherwise
     * binarySearch returns a negative insertion point on a miss; e.g. with (a,2),(b,1),
     * isNew("a","1") misses and returns true.
     */
    public boolean isNew(@Nullable String group, @Nullable String id) {
        boolean result = false;
        if (!TextUtils.isEmpty(group) &&
                !TextUtils.isEmpty(id)) {
            // The probe is overwritten on each call and takes no part in equals, hashCode or the
            // parcel.
            probe.update(group, id);
            result = Arrays.binarySearch(videos, probe) < 0;
        }
        return result;
    }

    /**
     * A group and id pair whose natural order (group first, then id) agrees with its equals, which
     * binarySearch in isNew relies on.
     */
    public static class WatchedVideo implements Parcelable, Comparable<WatchedVideo> {
        @NonNull
        public String group;
        @NonNull
        public String id;

        public WatchedVideo(@NonNull String group, @NonNull String id) {
            this.group = group;
            this.id = id;
        }

        public WatchedVideo(@NonNull Parcel in) {
            this.group = in.readString();
            this.id = in.readString();
        }

        /**
         * Changes the key in place; doing this to an entry already inside a sorted videos array
         * would break the order isNew depends on.
         */
        public void update(@NonNull String group, @NonNull String id) {
            this.group = group;
            this.id = id;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(this.group);
            dest.writeString(this.id);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<WatchedVideo> CREATOR = new Creator<WatchedVideo>() {
            @Override
            public WatchedVideo createFromParcel(Parcel in) {
                return new WatchedVideo(in);
            }

            @Override
            public WatchedVideo[] newArray(int size) {
                return new WatchedVideo[size];
            }
        };

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            WatchedVideo that = (WatchedVideo) o;
            return group.equals(that.group) &&
                    id.equals(that.id);
        }

        @Override
        public int hashCode() {
            return ObjectsCompat.hash(group, id);
        }

        /**
         * Compares group first and falls back to id only on a tie; e.g. (a,9) sorts before (b,1),
         * and (a,1) before (a,2).
         */
        @Override
        public int compareTo(WatchedVideo o) {
            int r = this.group.compareTo(o.group);
            return r != 0 ? r : this.id.compareTo(o.id);
        }
    }
}
