/*
 * Holds a list of videos together with the tracking configuration that goes with them, so the pair
 * can be passed between Android components as a Parcelable. writeToParcel writes the array first
 * and the config second, and the Parcel constructor reads them back in that same order. CREATOR
 * sends unparcelling through that constructor.
 */
package com.zennezo.content.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.content.model.articles.TrackingConfig;
import com.zennezo.content.model.articles.Video;

public class Videos implements Parcelable {
    @NonNull
    public Video[] videos;
    @NonNull
    public TrackingConfig trackingConfig;

    public Videos(@NonNull Video[] videos, @NonNull TrackingConfig trackingConfig) {
        this.videos = videos;
        this.trackingConfig = trackingConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these two values in exactly this order, so swapping one
        // side without the other corrupts both.
        dest.writeTypedArray(this.videos, flags);
        dest.writeParcelable(this.trackingConfig, flags);
    }

    public Videos(Parcel in) {
        // createTypedArray is the counterpart of writeTypedArray and needs Video.CREATOR to
        // rebuild each element.
        this.videos = in.createTypedArray(Video.CREATOR);
        this.trackingConfig = in.readParcelable(TrackingConfig.class.getClassLoader());
    }

    @NonNull
    public TrackingConfig getTrackingConfig() {
        return this.trackingConfig;
    }

    @NonNull
    public Video[] getVideos() {
        return this.videos;
    }

    public void setTrackingConfig(@NonNull TrackingConfig trackingConfig) {
        this.trackingConfig = trackingConfig;
    }

    public void setVideos(@NonNull Video[] videos) {
        this.videos = videos;
    }

    public static final Parcelable.Creator<Videos> CREATOR =
            new Parcelable.Creator<Videos>() {
                public Videos createFromParcel(Parcel in) {
                    return new Videos(in);
                }

                public Videos[] newArray(int size) {
                    return new Videos[size];
                }
            };
}
