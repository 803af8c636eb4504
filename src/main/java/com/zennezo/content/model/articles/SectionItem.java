/*
 * Holds one entry of a content section: text, an image and a link, a list of content ids, an
 * optional video and sponsor, and two flags. It is built with chained setters, parcelled with
 * writeToParcel, and rebuilt by the Parcel constructor in the same field order. The content id
 * list is a single final list that is only ever refilled, never replaced. equals and hashCode
 * cover every field, including both flags. isTrackingAllowed serves TrackableEntry from the
 * trackingAllowed flag.
 */
package com.zennezo.content.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

import com.zennezo.tracking.TrackableEntry;

import java.util.ArrayList;
import java.util.List;

public class SectionItem implements Parcelable, TrackableEntry {
    /**
     * Final and non-null, so the setter and the Parcel constructor fill this list in place; the
     * reference handed out by getContentIds stays valid for the item's lifetime.
     */
    @NonNull
    public final List<String> contentIds = new ArrayList<>();
    @Nullable
    public String title;
    @Nullable
    public String headline;
    @Nullable
    public String description;
    @Nullable
    public String imageUrl;
    @Nullable
    public String link;
    @Nullable
    public Video video;
    @Nullable
    public ProductSponsor productSponsor;
    /**
     * Set on its own through setHasVideo and never derived from whether video is null, so the two
     * can disagree.
     */
    public boolean hasVideo;
    /**
     * Java would default this to false, but the no-argument constructor sets it to true; the
     * Parcel constructor takes whatever was written.
     */
    public boolean trackingAllowed;

    public SectionItem() {
        this.trackingAllowed = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.headline);
        dest.writeString(this.description);
        dest.writeString(this.imageUrl);
        dest.writeString(this.link);
        // Must be written at the same point where the constructor calls readStringList; the two
        // booleans come last, in the order hasVideo, trackingAllowed.
        dest.writeStringList(this.contentIds);
        dest.writeParcelable(this.video, flags);
        dest.writeParcelable(this.productSponsor, flags);
        ParcelCompat.writeBoolean(dest, this.hasVideo);
        ParcelCompat.writeBoolean(dest, this.trackingAllowed);
    }

    public SectionItem(Parcel source) {
        this.title = source.readString();
        this.headline = source.readString();
        this.description = source.readString();
        this.imageUrl = source.readString();
        this.link = source.readString();
        // Reads into the existing final list instead of assigning a new one, since the field
        // cannot be reassigned.
        source.readStringList(this.contentIds);
        this.video = source.readParcelable(Video.class.getClassLoader());
        this.productSponsor = source.readParcelable(ProductSponsor.class.getClassLoader());
        this.hasVideo = ParcelCompat.readBoolean(source);
        this.trackingAllowed = ParcelCompat.readBoolean(source);
    }

    public static final Creator<SectionItem> CREATOR = new Creator<SectionItem>() {
        @Override
        public SectionItem createFromParcel(Parcel source) {
            return new SectionItem(source);
        }

        @Override
        public SectionItem[] newArray(int size) {
            return new SectionItem[size];
        }
    };

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getHeadLine() {
        return headline;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }

    @Nullable
    public String getLink() {
        return link;
    }

    /**
     * Returns the live list; adding to it changes this item, including its equals and hashCode
     * results.
     */
    @NonNull
    public List<String> getContentIds() {
        return contentIds;
    }

    @Nullable
    public Video getVideo() {
        return video;
    }

    @Nullable
    public ProductSponsor getProductSponsor() {
        return productSponsor;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public SectionItem setTitle(@Nullable String value) {
        this.title = value;
        return this;
    }

    public SectionItem setHeadline(@Nullable String value) {
        this.headline = value;
        return this;
    }

    public SectionItem setDescription(@Nullable String description) {
        this.description = description;
        return this;
    }

    public SectionItem setImageUrl(String value) {
        this.imageUrl = value;
        return this;
    }

    public SectionItem setLink(@Nullable String value) {
        this.link = value;
        return this;
    }

    public SectionItem setVideo(@Nullable Video value) {
        this.video = value;
        return this;
    }

    public SectionItem setProductSponsor(@Nullable ProductSponsor value) {
        this.productSponsor = value;
        return this;
    }

    public SectionItem setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
        return this;
    }

    /**
     * Null leaves the current ids untouched; otherwise the list is cleared and refilled. For
     * example, after ["a","b"], a call with null keeps ["a","b"] and a call with ["c"] leaves
     * ["c"]. Duplicates and order are kept as given.
     */
    public SectionItem setContentIdentifiers(@Nullable List<String> contentIds) {
        if (contentIds != null) {
            this.contentIds.clear();
            this.contentIds.addAll(contentIds);
        }
        return this;
    }

    public SectionItem setTrackingAllowed(boolean v) {
        trackingAllowed = v;
        return this;
    }

    @Override
    public boolean isTrackingAllowed() {
        return trackingAllowed;
    }

    /**
     * Two items that differ only in trackingAllowed are unequal. contentIds is compared in order,
     * so ["a","b"] differs from ["b","a"]. ProductSponsor defines no equals, so sponsors match
     * here when both are null or both point to the same instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SectionItem that = (SectionItem) o;
        return hasVideo == that.hasVideo &&
                ObjectsCompat.equals(title, that.title) &&
                ObjectsCompat.equals(headline, that.headline) &&
                ObjectsCompat.equals(description, that.description) &&
                ObjectsCompat.equals(imageUrl, that.imageUrl) &&
                ObjectsCompat.equals(link, that.link) &&
                contentIds.equals(that.contentIds) &&
                ObjectsCompat.equals(video, that.video) &&
                ObjectsCompat.equals(productSponsor, that.productSponsor) &&
                (trackingAllowed == that.trackingAllowed);
    }

    @Override
    public int hashCode() {
        // Covers the same ten values that equals checks; the booleans are boxed for hashing.
        return ObjectsCompat.hash(
                title,
                headline,
                description,
                imageUrl,
                link,
                contentIds,
                video,
                productSponsor,
                hasVideo,
                trackingAllowed
        );
    }
}
