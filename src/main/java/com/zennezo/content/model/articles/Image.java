/*
 * Describes an image: id, display priority, pixel size, caption, credit, links and alt text. It is
 * built with chained setters that return this. Equality and hashing use only priority, width,
 * height, caption, link, contentLink and altText. Parceling writes the three ints first and then
 * seven strings, in a fixed order that the Parcel constructor reads back identically.
 */
package com.zennezo.content.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;

import java.util.Objects;

public class Image implements Parcelable {

    @Nullable
    private String imageId;
    private int priority;
    @Px
    private int width;
    @Px
    private int height;
    @Nullable
    private String caption;
    @Nullable
    private String credit;
    @Nullable
    private String creditLink;

    @NonNull
    private String link;
    @Nullable
    private String contentLink;
    @Nullable
    private String altText;

    public String getId() {
        return imageId;
    }

    public Image setId(String imageId) {
        this.imageId = imageId;
        return this;
    }

    @NonNull
    public String getLink() {
        return link;
    }

    public Image setLink(@NonNull String link) {
        this.link = link;
        return this;
    }

    @Nullable
    public String getCaption() {
        return caption;
    }

    public Image setCaption(@Nullable String caption) {
        this.caption = caption;
        return this;
    }

    public String getCredit() {
        return credit;
    }

    public Image setCredit(String credit) {
        this.credit = credit;
        return this;
    }

    @Nullable
    public String getCreditLink() {
        return creditLink;
    }

    public Image setCreditLink(@Nullable String creditLink) {
        this.creditLink = creditLink;
        return this;
    }

    @Nullable
    public String getContentLink() {
        return contentLink;
    }

    public Image setContentLink(@Nullable String contentLink) {
        this.contentLink = contentLink;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public Image setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public Image setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public Image setHeight(int height) {
        this.height = height;
        return this;
    }

    public String getAltText() {
        return altText;
    }

    public Image setAltText(String altText) {
        this.altText = altText;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // imageId, credit and creditLink are not compared, so two images that differ only in those
        // fields are equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Image image = (Image)o;
        if (priority != image.priority) return false;
        if (width != image.width) return false;
        if (height != image.height) return false;
        if (!Objects.equals(caption, image.caption)) return false;
        if (!Objects.equals(contentLink, image.contentLink))
            return false;
        if (!Objects.equals(altText, image.altText)) return false;
        return Objects.equals(link, image.link);
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, so equal images hash alike. Example: with every
        // string null, priority 1, width 0 and height 0, the string steps leave 0, then 31*0+1 =
        // 1, then 31*1+0 = 31, then 31*31+0 = 961.
        int result = caption != null ? caption.hashCode() : 0;
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + (contentLink != null ? contentLink.hashCode() : 0);
        result = 31 * result + (altText != null ? altText.hashCode() : 0);
        result = 31 * result + priority;
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order differs from the field declaration order. The Parcel constructor must read
        // the three ints and then caption, credit, creditLink, link, contentLink, imageId and
        // altText, in this exact sequence.
        dest.writeInt(this.priority);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.caption);
        dest.writeString(this.credit);
        dest.writeString(this.creditLink);
        dest.writeString(this.link);
        dest.writeString(this.contentLink);
        dest.writeString(this.imageId);
        dest.writeString(this.altText);
    }

    /**
     * Leaves every field at its default, null strings and zero numbers, until setters run.
     */
    public Image() {
    }

    protected Image(Parcel in) {
        this.priority = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.caption = in.readString();
        this.credit = in.readString();
        this.creditLink = in.readString();
        this.link = in.readString();
        this.contentLink = in.readString();
        this.imageId = in.readString();
        this.altText = in.readString();
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
