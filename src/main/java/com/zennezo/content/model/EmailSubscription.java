/*
 * Describes one email subscription by a fixed id plus a mutable name, description and active flag,
 * and can travel in a Parcel. The id is set only at construction, and the other setters return
 * this for chaining. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import java.util.Objects;

public class EmailSubscription implements Parcelable {

    /**
     * Final, so the id cannot change after construction, unlike the other fields.
     */
    public final String id;
    public String name;
    public String description;
    public boolean active;

    public EmailSubscription(String id) {
        this.id = id;
    }

    /**
     * Reads id, name, description, then the active flag, the same order writeToParcel writes them.
     */
    public EmailSubscription(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        active = ParcelCompat.readBoolean(in);
    }

    public static final Parcelable.Creator<EmailSubscription> CREATOR = new Creator<EmailSubscription>() {
        @Override
        public EmailSubscription createFromParcel(Parcel source) {
            return new EmailSubscription(source);
        }

        @Override
        public EmailSubscription[] newArray(int size) {
            return new EmailSubscription[size];
        }
    };

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        // Pairs with ParcelCompat.readBoolean in the Parcel constructor.
        ParcelCompat.writeBoolean(dest, active);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EmailSubscription that = (EmailSubscription) o;
        // All four fields must match; Objects.equals makes a null string equal only to another
        // null.
        return active == that.active &&
                Objects.equals(id, that.id) &&
                Objects.equals(name, that.name) &&
                Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares.
        return Objects.hash(id, name, description, active);
    }

    public EmailSubscription setActive(boolean active) {
        this.active = active;
        return this;
    }

    public EmailSubscription setDescription(String description) {
        this.description = description;
        return this;
    }

    public EmailSubscription setName(String name) {
        this.name = name;
        return this;
    }
}
