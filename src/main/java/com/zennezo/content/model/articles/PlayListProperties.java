/*
 * Holds two optional playlist strings, a URL and a button text, and carries them through a Parcel
 * as a nested object of an article. The writer and reader handle the same two strings in the same
 * order.
 */
package com.zennezo.content.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public class PlayListProperties implements Parcelable {

    @Nullable
    public String url;
    @Nullable
    public String buttonText;

    /**
     * Both fields stay null until their setters are called.
     */
    public PlayListProperties() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as url then buttonText; the Parcel constructor reads in that order, so changing
        // either side alone swaps the two values.
        dest.writeString(this.url);
        dest.writeString(this.buttonText);
    }

    public PlayListProperties(Parcel source) {
        this.url = source.readString();
        this.buttonText = source.readString();
    }

    public static final Parcelable.Creator<PlayListProperties> CREATOR =
            new Parcelable.Creator<PlayListProperties>() {
                @Override
                public PlayListProperties createFromParcel(Parcel source) {
                    return new PlayListProperties(source);
                }

                @Override
                public PlayListProperties[] newArray(int size) {
                    return new PlayListProperties[size];
                }
            };

    @Nullable
    public String getUrl() {
        return url;
    }

    public void setUrl(@Nullable String url) {
        this.url = url;
    }

    public void setButtonText(@Nullable String buttonText) {
        this.buttonText = buttonText;
    }

    @Nullable
    public String getButtonText() {
        return buttonText;
    }
}
