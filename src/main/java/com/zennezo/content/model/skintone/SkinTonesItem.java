/*
 * Describes one selectable skin tone: its id, its color value and an optional thumbnail URL. It is
 * Parcelable so it can travel inside a TonePicker's list. The no-argument constructor leaves every
 * field null, so id and color stay null until their setters run, whatever their non-null markings
 * say.
 */
package com.zennezo.content.model.skintone;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SkinTonesItem implements Parcelable {
    @NonNull
    public String id;
    @NonNull
    public String color;
    @Nullable
    public String thumbnailUrl;

    public String getColor() {
        return color;
    }
    public String getId() {
        return id;
    }
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
    public void setColor(@NonNull String color) {
        this.color = color;
    }
    public void setId(@NonNull String id) {
        this.id = id;
    }

    public void setThumbnailUrl(@Nullable String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is thumbnailUrl, color, id, which differs from the order the fields are
        // declared in. The Parcel constructor must read in this same order.
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.color);
        dest.writeString(this.id);
    }

    public SkinTonesItem() {
    }

    public SkinTonesItem(Parcel in) {
        // writeString accepts null and readString returns it, which is how a null thumbnailUrl
        // survives the round trip.
        this.thumbnailUrl = in.readString();
        this.color = in.readString();
        this.id = in.readString();
    }

    public static final Parcelable.Creator<SkinTonesItem> CREATOR = new Parcelable.Creator<SkinTonesItem>() {
        @Override
        public SkinTonesItem createFromParcel(Parcel source) {
            return new SkinTonesItem(source);
        }

        @Override
        public SkinTonesItem[] newArray(int size) {
            return new SkinTonesItem[size];
        }
    };
}
