/*
 * Pairs a skin-tone id with an image URL string and carries them through a Parcel. equals is not
 * overridden, so two instances holding the same strings are still compared by identity.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SkinToneImage implements Parcelable {

    public String skinToneId;
    public String skinToneUrl;

    public SkinToneImage(String skinToneId, String skinToneUrl) {
        this.skinToneId = skinToneId;
        this.skinToneUrl = skinToneUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the id and then the URL; the Parcel constructor below must read them in the same
        // order.
        dest.writeString(this.skinToneId);
        dest.writeString(this.skinToneUrl);
    }

    /**
     * Reads the id and then the URL, matching writeToParcel; null strings survive the round trip
     * as null.
     */
    public SkinToneImage(Parcel parcel) {
        this.skinToneId = parcel.readString();
        this.skinToneUrl = parcel.readString();
    }

    public static final Parcelable.Creator<SkinToneImage> CREATOR =
            new Parcelable.Creator<SkinToneImage>() {

                @Override
                public SkinToneImage createFromParcel(Parcel parcel) {
                    return new SkinToneImage(parcel);
                }

                @Override
                public SkinToneImage[] newArray(int size) {
                    return new SkinToneImage[size];
                }
            };

    public String getSkinToneId() {
        return skinToneId;
    }

    /**
     * Unlike the setters in several other models here, this one returns void and cannot be
     * chained.
     */
    public void setSkinToneId(String skinToneId) {
        this.skinToneId = skinToneId;
    }

    public String getSkinToneUrl() {
        return skinToneUrl;
    }

    public void setSkinToneUrl(String skinToneUrl) {
        this.skinToneUrl = skinToneUrl;
    }
}
