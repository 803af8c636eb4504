/*
 * Holds a sponsor's name, logo and URL as plain strings and moves them through a Parcel when an
 * article or a section item is passed between components. Setters return this so a sponsor can be
 * built in one chain.
 */
package com.zennezo.content.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductSponsor implements Parcelable {
    public String name;
    public String logo;
    public String sponsorUrl;

    /**
     * All three fields are null until set.
     */
    public ProductSponsor() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order name, logo, sponsorUrl must match the reads in the Parcel constructor.
        dest.writeString(this.name);
        dest.writeString(this.logo);
        dest.writeString(this.sponsorUrl);
    }

    public ProductSponsor(Parcel source) {
        this.name = source.readString();
        this.logo = source.readString();
        this.sponsorUrl = source.readString();
    }

    public static final Creator<ProductSponsor> CREATOR = new Creator<ProductSponsor>() {
        @Override
        public ProductSponsor createFromParcel(Parcel source) {
            return new ProductSponsor(source);
        }

        @Override
        public ProductSponsor[] newArray(int size) {
            return new ProductSponsor[size];
        }
    };

    public String getLogo() {
        return logo;
    }

    /**
     * Sets the field that getLogo returns; like setSponsorName and setSponsorUrl it returns this
     * for chaining.
     */
    public ProductSponsor setSponsorLogo(String logo) {
        this.logo = logo;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getSponsorUrl() {
        return sponsorUrl;
    }

    public ProductSponsor setSponsorName(String name) {
        this.name = name;
        return this;
    }

    public ProductSponsor setSponsorUrl(String sponsorUrl) {
        this.sponsorUrl = sponsorUrl;
        return this;
    }
}
