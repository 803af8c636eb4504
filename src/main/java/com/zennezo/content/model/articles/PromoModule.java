/*
 * Holds one promotional block as nine strings: text, image and icon URLs, call to action, link and
 * sponsor details. It is built through chained setters and rebuilt from a Parcel, including as
 * elements of an article's promo array through CREATOR. equals and hashCode both cover all nine
 * fields, so two modules with the same values compare equal and hash alike. Because every field is
 * public and mutable, a module's equality and hash change whenever a field does.
 */
package com.zennezo.content.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public class PromoModule implements Parcelable {
    public String title;
    public String description;
    public String imageUrl;
    public String iconUrl;
    public String callToAction;
    public String link;
    public String logoUrl;
    public String sponsorUrl;
    public String sponsorName;

    /**
     * Leaves every field null; callers fill them in with setters.
     */
    public PromoModule() {

    }

    /**
     * Compares all nine fields with null-safe Objects.equals. Two modules whose fields are all
     * null are equal, and any single differing field, such as link, makes them unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PromoModule that = (PromoModule) o;
        return Objects.equals(title, that.title) &&
                Objects.equals(description, that.description) &&
                Objects.equals(imageUrl, that.imageUrl) &&
                Objects.equals(iconUrl, that.iconUrl) &&
                Objects.equals(callToAction, that.callToAction) &&
                Objects.equals(link, that.link) &&
                Objects.equals(logoUrl, that.logoUrl) &&
                Objects.equals(sponsorUrl, that.sponsorUrl) &&
                Objects.equals(sponsorName, that.sponsorName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the nine strings in declaration order; the Parcel constructor must read them in
        // exactly this sequence.
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.imageUrl);
        dest.writeString(this.iconUrl);
        dest.writeString(this.callToAction);
        dest.writeString(this.link);
        dest.writeString(this.logoUrl);
        dest.writeString(this.sponsorUrl);
        dest.writeString(this.sponsorName);
    }

    public PromoModule(Parcel source) {
        this.title = source.readString();
        this.description = source.readString();
        this.imageUrl = source.readString();
        this.iconUrl = source.readString();
        this.callToAction = source.readString();
        this.link = source.readString();
        this.logoUrl = source.readString();
        this.sponsorUrl = source.readString();
        this.sponsorName = source.readString();
    }

    /**
     * Used by createTypedArray when an article's promo array is read, so the Parcel constructor
     * must stay in step with writeToParcel.
     */
    public static final Creator<PromoModule> CREATOR = new Creator<PromoModule>() {
        @Override
        public PromoModule createFromParcel(Parcel source) {
            return new PromoModule(source);
        }

        @Override
        public PromoModule[] newArray(int size) {
            return new PromoModule[size];
        }
    };

    @Nullable
    public String getTitle() {
        return title;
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
    public String getIconUrl() {
        return iconUrl;
    }

    @NonNull
    public String getCallToAction() {
        return callToAction;
    }

    @NonNull
    public String getLink() {
        return link;
    }

    @Nullable
    public String getLogoUrl() {
        return logoUrl;
    }

    @Nullable
    public String getSponsorUrl() {
        return sponsorUrl;
    }

    @Nullable
    public String getSponsorName() {
        return sponsorName;
    }

    /**
     * Setters return this for chaining and store their argument without checks.
     */
    public PromoModule setTitle(@Nullable String title) {
        this.title = title;
        return this;
    }

    public PromoModule setDescription(@Nullable String description) {
        this.description = description;
        return this;
    }

    public PromoModule setImageUrl(@Nullable String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public PromoModule setIconUrl(@Nullable String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public PromoModule setCallToAction(@NonNull String callToAction) {
        this.callToAction = callToAction;
        return this;
    }

    public PromoModule setLink(@NonNull String link) {
        this.link = link;
        return this;
    }

    public PromoModule setLogoUrl(@Nullable String logoUrl) {
        this.logoUrl = logoUrl;
        return this;
    }

    public PromoModule setSponsorUrl(@Nullable String sponsorUrl) {
        this.sponsorUrl = sponsorUrl;
        return this;
    }

    public PromoModule setSponsorName(@Nullable String sponsorName) {
        this.sponsorName = sponsorName;
        return this;
    }

    /**
     * Hashes the same nine fields that equals compares, keeping the two consistent. Changing a
     * field after a module is used as a HashMap key or HashSet entry leaves it filed under its old
     * hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(title, description, imageUrl, iconUrl, callToAction, link, logoUrl, sponsorUrl, sponsorName);
    }
}
