/*
 * Holds the URL and language tag of one subtitle track in final, non-null strings. It writes them
 * to a Parcel in the order URL then tag, and compares instances by value.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

public class Subtitle implements Parcelable {

    public static final Parcelable.Creator<Subtitle> CREATOR = new Parcelable.Creator<Subtitle>() {
        @Override
        public Subtitle createFromParcel(Parcel source) {
            return new Subtitle(source);
        }

        @Override
        public Subtitle[] newArray(int size) {
            return new Subtitle[size];
        }
    };

    @NonNull
    public final String url;
    @NonNull
    public final String languageTag;

    public Subtitle(@NonNull String url, @NonNull String languageTag) {
        this.url = url;
        this.languageTag = languageTag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.languageTag);
    }

    /**
     * Reads the URL and then the language tag, in the same order that writeToParcel writes them.
     */
    public Subtitle(Parcel in) {
        this.url = in.readString();
        this.languageTag = in.readString();
    }

    @NonNull
    public String getLanguageTag() {
        return languageTag;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        // Compares both strings directly with String.equals and no null check, so it relies on the
        // non-null contract of the two fields.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Subtitle subtitle = (Subtitle) o;
        return url.equals(subtitle.url) &&
                languageTag.equals(subtitle.languageTag);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal subtitles always produce the
        // same hash.
        return ObjectsCompat.hash(url, languageTag);
    }
}
