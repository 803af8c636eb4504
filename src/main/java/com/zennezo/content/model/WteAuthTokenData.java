/*
 * Bundles a raw token string with optional details (client id, email, uid, an expiration value and
 * a numeric id) and passes them across Parcels. Only rawToken is fixed at construction; the rest
 * are set afterwards through chainable setters or directly, since the fields are public. Parceling
 * writes the six fields in one fixed order that the Parcel constructor reads back.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WteAuthTokenData implements Parcelable {

    /**
     * Stays Long.MIN_VALUE until setExpirationDate is called; this code fixes no unit or time base
     * for it.
     */
    public long expirationDate = Long.MIN_VALUE;

    @NonNull
    public final String rawToken;

    @Nullable
    public String clientId;

    @Nullable
    public String email;

    @Nullable
    public String uid;

    /**
     * Stays -1 until setWteId is called.
     */
    public long wteId = -1L;

    public WteAuthTokenData(@NonNull String rawToken) {
        this.rawToken = rawToken;
    }

    /**
     * The order must mirror writeToParcel exactly: rawToken, clientId, expirationDate, uid, wteId,
     * email. Strings and longs interleave, so one mismatch shifts every later read.
     */
    public WteAuthTokenData(@NonNull Parcel in) {
        this.rawToken = in.readString();
        this.clientId = in.readString();
        this.expirationDate = in.readLong();
        this.uid = in.readString();
        this.wteId = in.readLong();
        this.email = in.readString();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.rawToken);
        dest.writeString(this.clientId);
        dest.writeLong(this.expirationDate);
        dest.writeString(this.uid);
        dest.writeLong(this.wteId);
        dest.writeString(this.email);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WteAuthTokenData> CREATOR = new Creator<WteAuthTokenData>() {
        @Override
        public WteAuthTokenData createFromParcel(Parcel in) {
            return new WteAuthTokenData(in);
        }

        @Override
        public WteAuthTokenData[] newArray(int size) {
            return new WteAuthTokenData[size];
        }
    };

    @Nullable
    public String getClientId() {
        return clientId;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    @NonNull
    public String getRawToken() {
        return rawToken;
    }

    @Nullable
    public String getUid() {
        return uid;
    }

    @Nullable
    public long getWteId() {
        return wteId;
    }

    @NonNull
    public WteAuthTokenData setClientId(@Nullable String clientId) {
        this.clientId = clientId;
        return this;
    }

    @NonNull
    public WteAuthTokenData setEmail(@Nullable String email) {
        this.email = email;
        return this;
    }

    /**
     * Stores the value unchecked, so any long is accepted, including the MIN_VALUE default.
     */
    @NonNull
    public WteAuthTokenData setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
        return this;
    }

    @NonNull
    public WteAuthTokenData setUid(@Nullable String uid) {
        this.uid = uid;
        return this;
    }

    @NonNull
    public WteAuthTokenData setWteId(@Nullable long wteId) {
        this.wteId = wteId;
        return this;
    }
}
