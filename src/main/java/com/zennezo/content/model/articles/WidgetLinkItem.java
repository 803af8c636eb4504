/*
 * Represents a linked widget entry with a title, an anchor link, an optional image URL and
 * description, and a tracking switch that answers TrackableEntry's isTrackingAllowed. Every setter
 * returns this, so items are built by chaining from the no-argument constructor, which starts with
 * tracking allowed. Fields cross a Parcel in declaration order, and equality and hashing cover all
 * five.
 */
package com.zennezo.content.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.zennezo.tracking.TrackableEntry;

import java.util.Objects;

public class WidgetLinkItem implements Parcelable, TrackableEntry {
    public static final Creator<WidgetLinkItem> CREATOR = new Creator<WidgetLinkItem>() {
        @Override
        public WidgetLinkItem createFromParcel(Parcel source) {
            return new WidgetLinkItem(source);
        }

        @Override
        public WidgetLinkItem[] newArray(int size) {
            return new WidgetLinkItem[size];
        }
    };

    /* FIELDS */
    @NonNull
    public String title;
    @NonNull
    public String anchorLink;
    @Nullable
    public String imageUrl;
    @Nullable
    public String description;
    public boolean trackingAllowed;

    /* Constructors */
    public WidgetLinkItem() {
        // Only the flag gets a default; title and anchorLink remain unset until their setters run.
        trackingAllowed = true;
    }

    /**
     * Reads title, anchorLink, imageUrl, description, then the flag, matching writeToParcel; the
     * flag is restored from the parcel, not defaulted.
     */
    public WidgetLinkItem(Parcel source) {
        this.title = source.readString();
        this.anchorLink = source.readString();
        this.imageUrl = source.readString();
        this.description = source.readString();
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
        WidgetLinkItem that = (WidgetLinkItem) o;
        // title and anchorLink are compared with Objects.equals, so they may still be unset.
        // imageUrl and description may be null on either side.
        return Objects.equals(title, that.title) &&
                Objects.equals(anchorLink, that.anchorLink) &&
                Objects.equals(imageUrl, that.imageUrl) &&
                Objects.equals(description, that.description) &&
                trackingAllowed == that.trackingAllowed;
    }

    @Override
    public int hashCode() {
        // Objects.hash takes the same five fields as equals, so equal items give equal hashes; the
        // boolean is boxed and hashed as 1231 or 1237.
        return Objects.hash(title, anchorLink, imageUrl, description, trackingAllowed);
    }

    /* Getters */
    @NonNull
    public String getAnchorLink() {
        return anchorLink;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isTrackingAllowed() {
        // Returns the flag as the TrackableEntry answer; it is true unless
        // setTrackingAllowed(false) ran or the parcel held false.
        return trackingAllowed;
    }

    /* Setters */
    public WidgetLinkItem setAnchorLink(@NonNull String anchorLink) {
        this.anchorLink = anchorLink;
        return this;
    }

    public WidgetLinkItem setDescription(@Nullable String description) {
        this.description = description;
        return this;
    }

    public WidgetLinkItem setImageUrl(@Nullable String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public WidgetLinkItem setTitle(@NonNull String title) {
        this.title = title;
        return this;
    }

    /**
     * Unlike Video's setter, this one returns this and chains.
     */
    public WidgetLinkItem setTrackingAllowed(boolean trackingAllowed) {
        this.trackingAllowed = trackingAllowed;
        return this;
    }

    /* Parcelable implementation */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay in step with the Parcel constructor; ParcelCompat writes the
        // boolean last as an int.
        dest.writeString(this.title);
        dest.writeString(this.anchorLink);
        dest.writeString(this.imageUrl);
        dest.writeString(this.description);
        ParcelCompat.writeBoolean(dest, this.trackingAllowed);
    }
}
