/*
 * Holds one related article's guid, title, description, link and image link as five public string
 * fields, any of which may be null. The class can be sent through an Android Parcel and is
 * compared by value. The Parcel constructor reads the five strings in the same order that
 * writeToParcel writes them, so the two methods must always change together. Each setter returns
 * the instance, so a caller can start from the empty constructor and chain the setters.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RelatedArticle implements Parcelable {

    public String mGuid;
    public String mTitle;
    public String mDescription;
    public String mUrl;
    public String mImageUrl;

    public RelatedArticle() {}

    /**
     * Reads guid, title, description, URL and image URL in that order, matching writeToParcel; if
     * one side gains, loses or reorders a field without the other, each later value lands in the
     * wrong field.
     */
    public RelatedArticle(Parcel parcel) {
        this.mGuid = parcel.readString();
        this.mTitle = parcel.readString();
        this.mDescription = parcel.readString();
        this.mUrl = parcel.readString();
        this.mImageUrl = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.mGuid);
        parcel.writeString(this.mTitle);
        parcel.writeString(this.mDescription);
        parcel.writeString(this.mUrl);
        parcel.writeString(this.mImageUrl);
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<RelatedArticle> CREATOR = new Parcelable.Creator<RelatedArticle>() {

        @Override
        public RelatedArticle createFromParcel(Parcel parcel) {
            return new RelatedArticle(parcel);
        }

        @Override
        public RelatedArticle[] newArray(int size) {
            return new RelatedArticle[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RelatedArticle that = (RelatedArticle) o;

        if (mGuid != null ? !mGuid.equals(that.mGuid) : that.mGuid != null) return false;
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) return false;
        if (mDescription != null ? !mDescription.equals(that.mDescription) : that.mDescription != null)
            return false;
        if (mUrl != null ? !mUrl.equals(that.mUrl) : that.mUrl != null) return false;
        return mImageUrl != null ? mImageUrl.equals(that.mImageUrl) : that.mImageUrl == null;
    }

    @Override
    public int hashCode() {
        int result = mGuid != null ? mGuid.hashCode() : 0;
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mDescription != null ? mDescription.hashCode() : 0);
        result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
        result = 31 * result + (mImageUrl != null ? mImageUrl.hashCode() : 0);
        return result;
    }

    public String getGuid() {
        return mGuid;
    }

    /**
     * Returns this so calls chain, as in new RelatedArticle().setGuid(g).setTitle(t).
     */
    public RelatedArticle setGuid(String guid) {
        this.mGuid = guid;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public RelatedArticle setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    public RelatedArticle setDescription(String description) {
        this.mDescription = description;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public RelatedArticle setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public RelatedArticle setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
        return this;
    }
}
