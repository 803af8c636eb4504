/*
 * Holds a tag's server id and name in final fields and carries them across a Parcel, writing the
 * id and then the name, and reading them back in that order.
 */
package com.zennezo.content.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A topic tag: the server's id and its name.
 */
public class Tag implements Parcelable {

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    public final int id;

    @NonNull
    public final String name;

    public Tag(int id, @NonNull String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Must read in the same order as writeToParcel writes: the int id first, then the name.
     */
    public Tag(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public int getId() {
        return id;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }
}
