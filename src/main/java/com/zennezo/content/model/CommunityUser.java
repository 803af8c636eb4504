/*
 * Holds a community member's profile (id, email, name, avatar URL, role and a banned flag) as a
 * mutable value object that Android can pass through a Parcel. Each setter returns the same
 * instance so calls can be chained, and equals and hashCode both cover all six fields. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them, because a Parcel
 * carries no field names.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

public class CommunityUser implements Parcelable {

    public long userId;
    public String avatarUrl;
    public String email;
    public String name;
    public String role;
    public boolean bannedUser;

    public CommunityUser() {
    }

    /**
     * Reads id, email, name, avatar URL, role, then the banned flag, matching writeToParcel.
     * Reordering one side without the other would put strings into the wrong fields, for example
     * the name into email.
     */
    public CommunityUser(Parcel in) {
        userId = in.readLong();
        email = in.readString();
        name = in.readString();
        avatarUrl = in.readString();
        role = in.readString();
        bannedUser = ParcelCompat.readBoolean(in);
    }

    /**
     * The Android framework uses this to rebuild instances from a Parcel; it only delegates to the
     * Parcel constructor or allocates an empty array.
     */
    public static final Creator<CommunityUser> CREATOR = new Creator<CommunityUser>() {
        @Override
        public CommunityUser createFromParcel(Parcel in) {
            return new CommunityUser(in);
        }

        @Override
        public CommunityUser[] newArray(int size) {
            return new CommunityUser[size];
        }
    };

    /**
     * Static accessor for the same CREATOR instance, for callers that reach it through a method
     * rather than the field.
     */
    public static Parcelable.Creator<CommunityUser> getCREATOR() {
        return CREATOR;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getEmail() {
        return email;
    }

    public long getId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(userId);
        parcel.writeString(email);
        parcel.writeString(name);
        parcel.writeString(avatarUrl);
        parcel.writeString(role);
        // ParcelCompat writes the flag in the form that ParcelCompat.readBoolean in the Parcel
        // constructor reads back.
        ParcelCompat.writeBoolean(parcel, bannedUser);
    }

    public CommunityUser setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    public CommunityUser setEmail(String email) {
        this.email = email;
        return this;
    }

    public CommunityUser setId(long id) {
        this.userId = id;
        return this;
    }

    public CommunityUser setName(String name) {
        this.name = name;
        return this;
    }

    public CommunityUser setRole(String role) {
        this.role = role;
        return this;
    }

    /**
     * Returns this like the other setters, so new CommunityUser().setId(5).setIsBannedUser(true)
     * yields one fully set object.
     */
    public CommunityUser setIsBannedUser(boolean bannedUser) {
        this.bannedUser = bannedUser;
        return this;
    }

    public boolean isBannedUser() {
        return bannedUser;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CommunityUser user = (CommunityUser) o;
        // Two users are equal only if all six fields match; ObjectsCompat.equals makes a null
        // string equal only to another null.
        return userId == user.userId &&
                bannedUser == user.bannedUser &&
                ObjectsCompat.equals(email, user.email) &&
                ObjectsCompat.equals(name, user.name) &&
                ObjectsCompat.equals(avatarUrl, user.avatarUrl) &&
                ObjectsCompat.equals(role, user.role);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal users always give equal hash
        // codes.
        return ObjectsCompat.hash(userId, bannedUser, email, name, avatarUrl, role);
    }
}
