/*
 * Collects categorisation values (category, subcategory, content type, template, curation source),
 * a growing list of content ids and a tracking switch that answers TrackableEntry's
 * isTrackingAllowed, and moves them through a Parcel. The no-argument constructor starts with
 * tracking allowed and an empty id list, and addContentId then appends ids one by one. The Parcel
 * constructor and writeToParcel must list fields in the same order, and equals and hashCode both
 * span all seven fields.
 */
package com.zennezo.content.model.articles;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

import com.zennezo.tracking.TrackableEntry;

import java.util.ArrayList;
import java.util.List;

public class TrackingConfig implements Parcelable, TrackableEntry {
    public static final Creator<TrackingConfig> CREATOR = new Creator<TrackingConfig>() {
        @Override
        public TrackingConfig createFromParcel(Parcel source) {
            return new TrackingConfig(source);
        }

        @Override
        public TrackingConfig[] newArray(int size) {
            return new TrackingConfig[size];
        }
    };

    /* FIELDS */
    @Nullable
    public String category;
    @Nullable
    public String subcategory;
    @Nullable
    public String contentType;
    @Nullable
    public String template;
    @Nullable
    public String curationSource;
    /**
     * Final and non-null: both constructors assign a list, so callers mutate it rather than
     * replace it.
     */
    @NonNull
    public final List<String> contentIds;
    public boolean trackingAllowed;

    /* Constructors */
    public TrackingConfig() {
        trackingAllowed = true;
        contentIds = new ArrayList<>();
    }

    public TrackingConfig(Parcel source) {
        this.category = source.readString();
        this.subcategory = source.readString();
        this.contentType = source.readString();
        this.template = source.readString();
        this.curationSource = source.readString();
        {
            ArrayList<String> contentIds = source.createStringArrayList();
            this.contentIds = contentIds == null ? new ArrayList<>() : contentIds;
        }
        // Read last because writeToParcel writes it last; ParcelCompat stores the boolean as an
        // int.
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
        TrackingConfig that = (TrackingConfig) o;
        // List.equals is order-sensitive, so configs holding ids [a, b] and [b, a] are unequal;
        // template and curationSource are compared in a different order from the parcel, but all
        // seven fields are covered.
        return ObjectsCompat.equals(category, that.category) &&
                ObjectsCompat.equals(subcategory, that.subcategory) &&
                ObjectsCompat.equals(contentType, that.contentType) &&
                ObjectsCompat.equals(curationSource, that.curationSource) &&
                ObjectsCompat.equals(template, that.template) &&
                contentIds.equals(that.contentIds) &&
                this.trackingAllowed == that.trackingAllowed;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields equals compares, so equal configs hash alike; mutating
        // contentIds afterwards changes the hash.
        return ObjectsCompat.hash(
                category,
                subcategory,
                contentType,
                curationSource,
                template,
                contentIds,
                trackingAllowed
        );
    }

    /* Public methods */
    public void addContentId(@Nullable String contentId) {
        // TextUtils.isEmpty drops both null and empty strings, so addContentId(null) and
        // addContentId("") leave the list unchanged; duplicates are not filtered, so adding the
        // same id twice stores it twice.
        if (!TextUtils.isEmpty(contentId)) {
            contentIds.add(contentId);
        }
    }

    /* Getters */
    @Nullable
    public String getCategory() {
        return category;
    }

    /**
     * Note: returned list is not an immutable one.
     */
    @NonNull
    public List<String> getContentIds() {
        return contentIds;
    }

    @Nullable
    public String getContentType() {
        return contentType;
    }

    @Nullable
    public String getCurationSource() {
        return curationSource;
    }

    @Nullable
    public String getSubcategory() {
        return subcategory;
    }

    @Nullable
    public String getTemplate() {
        return template;
    }

    @Override
    public boolean isTrackingAllowed() {
        return trackingAllowed;
    }

    /* Setters */
    public void setCategory(@Nullable String category) {
        this.category = category;
    }

    public void setContentType(@Nullable String contentType) {
        this.contentType = contentType;
    }

    public void setCurationSource(@Nullable String curationSource) {
        this.curationSource = curationSource;
    }

    public void setSubcategory(@Nullable String subcategory) {
        this.subcategory = subcategory;
    }

    public void setTemplate(@Nullable String template) {
        this.template = template;
    }

    public void setTrackingAllowed(boolean trackingAllowed) {
        this.trackingAllowed = trackingAllowed;
    }

    /* Parcelable implementation */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category);
        dest.writeString(subcategory);
        dest.writeString(contentType);
        dest.writeString(template);
        dest.writeString(curationSource);
        dest.writeStringList(contentIds);
        ParcelCompat.writeBoolean(dest, trackingAllowed);
    }
}
