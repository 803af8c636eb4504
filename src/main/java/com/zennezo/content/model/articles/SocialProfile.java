/*
 * Holds a social profile's name and URL and moves them through a Parcel; unlike the neighbouring
 * models its setters return nothing, so they cannot be chained.
 */
package com.zennezo.content.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class SocialProfile implements Parcelable {
    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel; it
     * delegates to the Parcel constructor.
     */
    public static final Creator<SocialProfile> CREATOR = new Creator<SocialProfile>() {
        @Override
        public SocialProfile createFromParcel(Parcel source) {
            return new SocialProfile(source);
        }

        @Override
        public SocialProfile[] newArray(int size) {
            return new SocialProfile[size];
        }
    };

    /* FIELDS */
    @NonNull
    public String name;
    @NonNull
    public String url;

    /* Constructors */
    public SocialProfile() {
    }

    /**
     * Reads name then url, the order writeToParcel uses.
     */
    public SocialProfile(Parcel source) {
        this.name = source.readString();
        this.url = source.readString();
    }

    /* Getters */
    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /* Setters */

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /* Parcelable implementation */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.url);
    }
}
