/*
 * Holds the tracking fields of one article as plain strings plus a tracking-allowed flag. They are
 * filled either from a NativeArticle and its tracking config or from a content Article through
 * TrackingDataResolver. Because it is Parcelable, it can be written to and read back from a
 * Parcel, and writeToParcel and the Parcel constructor must keep the same field order. The one
 * flag answers both isTrackingAllowed and isDisplayable, and setTrackingAllowed can change it
 * after construction.
 */
package com.zennezo.tracking;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.zennezo.content.model.articles.NativeArticle;

import app.content.TrackingDataResolver;
import app.tracking4.VisibilityCheck;
import content.articles.Article;

public class NativeArticleTrackingData implements Parcelable, TrackableEntry, VisibilityCheck {
    @Nullable
    public String link;
    @Nullable
    public String title;
    @Nullable
    public String pageId;
    @Nullable
    public String contentType;
    @Nullable
    public String personalizationType;
    @Nullable
    public String curationSource;
    @Nullable
    public String templateType;
    @Nullable
    public String contentIdentifiers;
    @Nullable
    public String category;
    @Nullable
    public String subcategory;
    public boolean trackingAllowed;

    public NativeArticleTrackingData(@NonNull NativeArticle article) {
        this.link = article.getLink();
        this.title = article.getTitle();
        this.contentType = article.getTrackingConfig().getContentType();
        // personalizationType holds the normalized curation source, while curationSource below
        // keeps the raw value.
        this.personalizationType = TrackingManager2Helper.normalizeCurationSource(
                article.getTrackingConfig().getCurationSource());
        this.curationSource = article.getTrackingConfig().getCurationSource();
        this.templateType = TrackingManager2Helper.getArticleTypeName(article.getContentType());
        // Content ids are joined with commas, so ids 12 and 34 give "12,34".
        this.contentIdentifiers = TextUtils.join(",", article.getTrackingConfig().getContentIds());
        this.category = article.getTrackingConfig().getCategory();
        this.subcategory = article.getTrackingConfig().getSubcategory();
        this.pageId = article.getPageId();
        this.trackingAllowed = article.isTrackingAllowed();
    }

    /**
     * The same fields from a content article (the week details' stage articles), as the tracker reads
     * them from it (TrackingDataResolver); tracked while the article is enabled.
     */
    public NativeArticleTrackingData(@NonNull Article article) {
        TrackingDataResolver fields = TrackingDataResolver.resolve(article);
        this.link = fields.url;
        this.title = fields.title;
        this.contentType = fields.contentType;
        this.personalizationType = fields.type;
        this.curationSource = fields.curationSource;
        this.templateType = fields.templateType;
        this.contentIdentifiers = fields.contentIdentifiers;
        this.category = fields.category;
        this.subcategory = fields.subcategory;
        this.pageId = fields.pageId;
        // Here the flag follows the article's displayability.
        this.trackingAllowed = article.isDisplayable();
    }

    /** Displayable (for TrackingManager.isMissingOrInactive) while tracking is allowed. */
    @Override
    public boolean isDisplayable() {
        return trackingAllowed;
    }

    @Nullable
    public String getLink() {
        return link;
    }

    @Nullable
    public String getPageId() {
        return pageId;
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
    public String getCategory() { return category; }

    @Nullable
    public String getSubcategory() { return subcategory; }

    @Nullable
    public String getTemplateType() { return templateType; }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getPersonalizationType() {
        return personalizationType;
    }

    @Nullable
    public String getContentIdentifiers() {
        return contentIdentifiers;
    }

    @Override
    public boolean isTrackingAllowed() {
        return trackingAllowed;
    }

    /**
     * Changes what both isTrackingAllowed and isDisplayable return.
     */
    public void setTrackingAllowed(boolean trackingAllowed) {
        this.trackingAllowed = trackingAllowed;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    /**
     * Ten strings and then the flag. pageId is written last although it is declared third, and any
     * change here must be matched in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(link);
        parcel.writeString(title);
        parcel.writeString(contentType);
        parcel.writeString(personalizationType);
        parcel.writeString(curationSource);
        parcel.writeString(templateType);
        parcel.writeString(contentIdentifiers);
        parcel.writeString(category);
        parcel.writeString(subcategory);
        parcel.writeString(pageId);
        ParcelCompat.writeBoolean(parcel, trackingAllowed);
    }

    /**
     * Reads in exactly the order writeToParcel writes; each string may come back null.
     */
    public NativeArticleTrackingData(Parcel parcel) {
        link = parcel.readString();
        title = parcel.readString();
        contentType = parcel.readString();
        personalizationType = parcel.readString();
        curationSource = parcel.readString();
        templateType = parcel.readString();
        contentIdentifiers = parcel.readString();
        category = parcel.readString();
        subcategory = parcel.readString();
        pageId = parcel.readString();
        trackingAllowed = ParcelCompat.readBoolean(parcel);
    }

    /**
     * Parcelable expects a static CREATOR field; this one rebuilds instances through the Parcel
     * constructor.
     */
    public static final Creator<NativeArticleTrackingData> CREATOR =
            new Creator<NativeArticleTrackingData>() {
        @Override
        public NativeArticleTrackingData createFromParcel(Parcel parcel) {
            return new NativeArticleTrackingData(parcel);
        }

        @Override
        public NativeArticleTrackingData[] newArray(int size) {
            return new NativeArticleTrackingData[size];
        }
    };
}
