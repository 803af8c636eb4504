/*
 * Holds one slide's title, body and optional image and lets it cross process or bundle boundaries
 * as a Parcelable. Instances are built with the no-argument constructor plus chained setters, or
 * rebuilt from a Parcel through CREATOR.
 */
package com.zennezo.content.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Slide implements Parcelable {
    public static final Creator<Slide> CREATOR = new Creator<Slide>() {
        @Override
        public Slide createFromParcel(Parcel source) {
            return new Slide(source);
        }

        @Override
        public Slide[] newArray(int size) {
            return new Slide[size];
        }
    };

    /* FIELDS */
    @NonNull
    public String body;
    @NonNull
    public String title;
    @Nullable
    public Image image;

    /* Constructors */
    public Slide() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: title, body, then image;
     * reordering either side shifts every later value.
     */
    public Slide(Parcel source) {
        this.title = source.readString();
        this.body = source.readString();
        // Image's class loader is passed so the nested Parcelable can be located when
        // unparcelling.
        this.image = source.readParcelable(Image.class.getClassLoader());
    }

    /* Getters */
    @NonNull
    public String getBody() {
        return body;
    }

    @Nullable
    public Image getImage() {
        return image;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    /* Setters */

    public Slide setBody(@NonNull String body) {
        this.body = body;
        return this;
    }

    public Slide setImage(@Nullable Image image) {
        this.image = image;
        return this;
    }

    public Slide setTitle(@NonNull String title) {
        this.title = title;
        return this;
    }

    /* Parcelable implementation */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor, and it differs from the order
        // the fields are declared in.
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeParcelable(this.image, flags);
    }
}
