package com.zennezo.ui.video;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.os.ParcelCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Parcelable state of one playlist slot: whether its ad may still play, whether the ad started,
 * whether it came by auto advance, whether it was added to the history, and which progress
 * markers were already tracked.
 */
public class PlaylistItem2 implements Parcelable {

    /**
     * True while the item's ad schedule is kept; false once its ad has played.
     */
    public boolean enabled = true;
    public boolean adStarted;
    public boolean autoAdvance;
    public boolean viewed;

    public final Set<String> trackedProgress = new HashSet<>();

    public PlaylistItem2() {
    }

    public boolean isProgressTracked(@NonNull String marker) {
        return trackedProgress.contains(marker);
    }

    public void markProgressTracked(@NonNull String marker) {
        trackedProgress.add(marker);
    }

    /**
     * Forgets the tracked markers, so the next playback tracks them again.
     */
    public void markReset() {
        trackedProgress.clear();
    }

    public PlaylistItem2(Parcel in) {
        enabled = ParcelCompat.readBoolean(in);
        adStarted = ParcelCompat.readBoolean(in);
        autoAdvance = ParcelCompat.readBoolean(in);
        viewed = ParcelCompat.readBoolean(in);
        ArrayList<String> markers = in.createStringArrayList();
        if (markers != null) {
            trackedProgress.addAll(markers);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelCompat.writeBoolean(dest, enabled);
        ParcelCompat.writeBoolean(dest, adStarted);
        ParcelCompat.writeBoolean(dest, autoAdvance);
        ParcelCompat.writeBoolean(dest, viewed);
        dest.writeStringList(new ArrayList<>(trackedProgress));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlaylistItem2> CREATOR = new Creator<PlaylistItem2>() {
        @Override
        public PlaylistItem2 createFromParcel(Parcel source) {
            return new PlaylistItem2(source);
        }

        @Override
        public PlaylistItem2[] newArray(int size) {
            return new PlaylistItem2[size];
        }
    };
}
