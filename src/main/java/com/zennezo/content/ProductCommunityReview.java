/*
 * A parcelable value object holding a community review's text, title, link and author, filled
 * through chainable setters and passed between Android components as a Parcel. The Parcel
 * constructor and writeToParcel must handle the four strings in the same order. equals and
 * hashCode both use all four fields, so two reviews with the same values compare equal, and fields
 * that are null on both sides count as equal.
 */
package com.zennezo.content;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.ObjectsCompat;

public class ProductCommunityReview implements Parcelable {
    public static final Creator<ProductCommunityReview> CREATOR = new Creator<ProductCommunityReview>() {
        @Override
        public ProductCommunityReview createFromParcel(Parcel in) {
            return new ProductCommunityReview(in);
        }

        @Override
        public ProductCommunityReview[] newArray(int size) {
            return new ProductCommunityReview[size];
        }
    };

    public String text;
    public String title;
    public String link;
    public String author;

    public ProductCommunityReview() {

    }

    /**
     * Reads the strings in the order writeToParcel wrote them; reordering either side shifts
     * values into the wrong fields.
     */
    public ProductCommunityReview(Parcel in) {
        text = in.readString();
        title = in.readString();
        link = in.readString();
        author = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(author);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductCommunityReview that = (ProductCommunityReview) o;
        return ObjectsCompat.equals(text, that.text)
                && ObjectsCompat.equals(title, that.title)
                && ObjectsCompat.equals(link, that.link)
                && ObjectsCompat.equals(author, that.author);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(text, title, link, author);
    }

    /**
     * Returns the author field; the getter's name differs from the field's, but the value is the
     * same.
     */
    public String getAuthorName() {
        return author;
    }

    public String getLink() {
        return link;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Each setter returns this so calls can be chained, e.g. new
     * ProductCommunityReview().setTitle(t).setText(x).
     */
    public ProductCommunityReview setAuthorName(String value) {
        this.author = value;
        return this;
    }

    public ProductCommunityReview setLink(String value) {
        this.link = value;
        return this;
    }

    public ProductCommunityReview setText(String value) {
        this.text = value;
        return this;
    }

    public ProductCommunityReview setTitle(String value) {
        this.title = value;
        return this;
    }
}
