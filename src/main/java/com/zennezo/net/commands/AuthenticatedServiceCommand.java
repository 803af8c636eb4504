package com.zennezo.net.commands;

import android.accounts.Account;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User service v2 call about one user, who is addressed in the path by uid, e-mail or legacy id
 * (the path type, sent as the "key" parameter).
 */
public abstract class AuthenticatedServiceCommand<T> extends UserServiceV2EntryBaseCommand<T> {

    @PathType
    public final int userPathType;
    @NonNull
    public final String userPath;

    public AuthenticatedServiceCommand(@Nullable Account account, @PathType int userPathType,
                                       @NonNull String userPath) {
        super(account);
        this.userPathType = userPathType;
        this.userPath = userPath;
    }

    /**
     * Read order must match writeToParcel: base state, path type, path.
     */
    public AuthenticatedServiceCommand(@NonNull Parcel source) {
        super(source);
        userPathType = source.readInt();
        userPath = source.readString();
    }

    @Override
    public int getUserPathType() {
        return userPathType;
    }

    @NonNull
    public String getUserPath() {
        return userPath;
    }

    /**
     * Fields that every change of a pregnancy or child carries: the lead source.
     */
    public void addCommonFields(@NonNull JSONObject json) throws JSONException {
        addLeadSource(json);
    }

    /**
     * Fields of a new pregnancy, child or birth report: the consents given with it.
     */
    public void addReportBirthFields(@NonNull JSONObject json) throws JSONException {
        addConsentSnapshot(json);
    }

    /**
     * Fields that every change of a memory record carries: the lead source.
     */
    public void addCommonParams(@NonNull JSONObject json) throws JSONException {
        addLeadSource(json);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        AuthenticatedServiceCommand<?> that = (AuthenticatedServiceCommand<?>) o;
        return userPathType == that.userPathType && ObjectsCompat.equals(userPath, that.userPath);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(super.hashCode(), userPathType, userPath);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(userPathType);
        dest.writeString(userPath);
    }
}
