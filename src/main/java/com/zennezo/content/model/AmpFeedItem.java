/*
 * A mutable, parcelable feed entry holding an id, a link, an image link, a title and promo text.
 * It has chainable setters and a Parcel round trip that moves the six strings in one fixed order.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AmpFeedItem implements Parcelable {
    public String id;
    public String url;
    public String imageUrl;
    public String title;
    public String promoTitle;
    public String promoDescription;

    /**
     * Every field starts null until set.
     */
    public AmpFeedItem() {
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPromoDescription() {
        return promoDescription;
    }

    public String getPromoTitle() {
        return promoTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public AmpFeedItem setId(String id) {
        this.id = id;
        return this;
    }

    public AmpFeedItem setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public AmpFeedItem setPromoDescription(String promoDescription) {
        this.promoDescription = promoDescription;
        return this;
    }

    public AmpFeedItem setPromoTitle(String promoTitle) {
        this.promoTitle = promoTitle;
        return this;
    }

    public AmpFeedItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public AmpFeedItem setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match AmpFeedItem(Parcel). Changing one without the other misassigns
        // every later field.
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeString(this.imageUrl);
        dest.writeString(this.title);
        dest.writeString(this.promoTitle);
        dest.writeString(this.promoDescription);
    }

    /**
     * Reads the six strings back in the order writeToParcel wrote them.
     */
    public AmpFeedItem(Parcel in) {
        this.id = in.readString();
        this.url = in.readString();
        this.imageUrl = in.readString();
        this.title = in.readString();
        this.promoTitle = in.readString();
        this.promoDescription = in.readString();
    }

    public static final Parcelable.Creator<AmpFeedItem> CREATOR =
            new Parcelable.Creator<AmpFeedItem>() {
        @Override
        public AmpFeedItem createFromParcel(Parcel in) {
            return new AmpFeedItem(in);
        }

        @Override
        public AmpFeedItem[] newArray(int size) {
            return new AmpFeedItem[size];
        }
    };
}
