/*
 * Describes a video identified by a final provider and id, with an optional guid, a name, a share
 * URL and a tracking switch that defaults to allowed and answers TrackableEntry's
 * isTrackingAllowed. Name, share URL and guid are set afterwards through chaining setters, while
 * setTrackingAllowed returns nothing. Instances travel through a Parcel, and equality covers all
 * six fields.
 */
package com.zennezo.content.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

import com.zennezo.tracking.TrackableEntry;

public class Video implements Parcelable, TrackableEntry {
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    /* FIELDS */
    @NonNull
    public final String id;
    @NonNull
    public final String provider;
    @Nullable
    public String guid;
    @NonNull
    public String videoName;
    @NonNull
    public String videoShareUrl;
    public boolean trackingAllowed;

    /* Constructors */
    public Video(@NonNull String provider, @NonNull String id) {
        // Argument order is provider then id, the reverse of the parcel order, where id comes
        // first.
        this.provider = provider;
        this.id = id;
        this.trackingAllowed = true;
    }

    /**
     * Reads id, guid, provider, videoName, videoShareUrl, then trackingAllowed, the exact sequence
     * writeToParcel emits; the final fields are assigned here rather than through the public
     * constructor.
     */
    public Video(Parcel source) {
        this.id = source.readString();
        this.guid = source.readString();
        this.provider = source.readString();
        this.videoName = source.readString();
        this.videoShareUrl = source.readString();
        this.trackingAllowed = ParcelCompat.readBoolean(source);
    }

    /* Equals/hashCode overrides */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Video video = (Video) o;
        // Two videos are equal only when id, guid, provider, name, share URL and tracking flag all
        // match; null guids on both sides count as equal through ObjectsCompat.equals.
        return ObjectsCompat.equals(id, video.id) &&
                ObjectsCompat.equals(guid, video.guid) &&
                ObjectsCompat.equals(provider, video.provider) &&
                ObjectsCompat.equals(videoName, video.videoName) &&
                ObjectsCompat.equals(videoShareUrl, video.videoShareUrl) &&
                this.trackingAllowed == video.trackingAllowed;
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal videos hash alike; changing a setter-backed
        // field changes the hash, so a Video used as a hash key should not be mutated.
        return ObjectsCompat.hash(id, guid, provider, videoName, videoShareUrl, trackingAllowed);
    }

    /* Getters */
    @Nullable
    public String getGuid() {
        return guid;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getProvider() {
        return provider;
    }

    @NonNull
    public String getVideoName() {
        return videoName;
    }

    @NonNull
    public String getVideoShareUrl() {
        return videoShareUrl;
    }

    @Override
    public boolean isTrackingAllowed() {
        return trackingAllowed;
    }

    /* Setters */
    public Video setGuid(@Nullable String guid) {
        this.guid = guid;
        return this;
    }

    /**
     * Returns void, so it cannot be chained with the other setters.
     */
    public void setTrackingAllowed(boolean trackingAllowed) {
        this.trackingAllowed = trackingAllowed;
    }

    public Video setVideoName(@NonNull String videoName) {
        this.videoName = videoName;
        return this;
    }

    public Video setVideoShareUrl(@NonNull String videoShareUrl) {
        this.videoShareUrl = videoShareUrl;
        return this;
    }

    /* Parcelable implementation */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.guid);
        dest.writeString(this.provider);
        dest.writeString(this.videoName);
        dest.writeString(this.videoShareUrl);
        ParcelCompat.writeBoolean(dest, this.trackingAllowed);
    }
}
