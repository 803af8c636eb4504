/*
 * Carries three account flags (whether the user exists, whether the email is verified, whether a
 * password is set) as a Parcelable value object. The fields are public and also reachable through
 * getters and chainable setters. Parceling writes and reads the flags in one fixed order, and
 * equals, hashCode and toString all cover the same three flags.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

public class UserStatus implements Parcelable {

    public boolean exists;
    public boolean emailVerified;
    public boolean hasPassword;

    /**
     * All three flags keep their Java default of false until set.
     */
    public UserStatus() {

    }

    /**
     * Reads exists, emailVerified, hasPassword in the order writeToParcel writes them;
     * ParcelCompat stores each boolean as an int, so a swap here would go unnoticed.
     */
    public UserStatus(@NonNull Parcel in) {
        this.exists = ParcelCompat.readBoolean(in);
        this.emailVerified = ParcelCompat.readBoolean(in);
        this.hasPassword = ParcelCompat.readBoolean(in);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelCompat.writeBoolean(dest, exists);
        ParcelCompat.writeBoolean(dest, emailVerified);
        ParcelCompat.writeBoolean(dest, hasPassword);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserStatus> CREATOR = new Creator<UserStatus>() {
        @Override
        public UserStatus createFromParcel(Parcel in) {
            return new UserStatus(in);
        }

        @Override
        public UserStatus[] newArray(int size) {
            return new UserStatus[size];
        }
    };

    public boolean hasPassword() {
        return hasPassword;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public boolean isExists() {
        return exists;
    }

    /**
     * Setters return this for chaining, e.g. new
     * UserStatus().setExists(true).setHasPassword(false).
     */
    public UserStatus setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
        return this;
    }

    public UserStatus setExists(boolean exists) {
        this.exists = exists;
        return this;
    }

    public UserStatus setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserStatus that = (UserStatus) o;
        return exists == that.exists &&
                emailVerified == that.emailVerified &&
                hasPassword == that.hasPassword;
    }

    @Override
    public int hashCode() {
        // The booleans are boxed for ObjectsCompat.hash, and the hash covers the same fields
        // equals compares.
        return ObjectsCompat.hash(exists, emailVerified, hasPassword);
    }

    @NonNull
    @Override
    public String toString() {
        // The printed labels differ from the field names: exists appears as mIsExists,
        // emailVerified as mIsEmailVerified, hasPassword as mHasPassword.
        return "UserStatus{" +
                "mIsExists=" + exists +
                ", mIsEmailVerified=" + emailVerified +
                ", mHasPassword=" + hasPassword +
                '}';
    }
}
