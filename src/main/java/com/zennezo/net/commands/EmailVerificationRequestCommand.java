/*
 * Asks the server to start email verification for a user by posting the chosen verification type.
 * onBuildRequest appends user/{userId}/email/verify-request to the base URI and sends a JSON body
 * containing only VerificationType. The response body is never parsed, and onEntry records SUCCESS
 * with the response code. userId and verificationType take part in equality, hashing and
 * parceling, along with the superclass state.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.net.Status;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailVerificationRequestCommand extends UserServiceV2EntryBaseCommand<Void> {
    public static final String TAG = EmailVerificationRequestCommand.class.getSimpleName();

    public final String userId;
    public final VerificationType verificationType;

    public EmailVerificationRequestCommand(@Nullable Account account, @NonNull String userId,
                                           @NonNull VerificationType verificationType) {
        super(account);
        this.userId = userId;
        this.verificationType = verificationType;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder)
            throws JSONException {
        // userId goes in through appendEncodedPath unescaped, so it must already be path-safe.
        String url = uriBuilder
                .appendPath("user")
                .appendEncodedPath(userId)
                .appendPath("email")
                .appendEncodedPath("verify-request")
                .toString();
        requestBuilder.url(url);
        JSONObject json = buildJSON();
        RequestBody requestBody = RequestBody
                .create(json.toString(), JSONServiceCommand.MEDIA_TYPE_JSON);
        requestBuilder.post(requestBody);
        new StringBuilder().append("Request [POST]: ").append(url);
    }

    public final JSONObject buildJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // The wire value comes from getValue, while the parcel uses the enum name; the two forms
        // are separate.
        json.put("VerificationType", verificationType.getValue());
        return json;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        EmailVerificationRequestCommand that = (EmailVerificationRequestCommand) o;
        // Enum constants are singletons, so comparing them with == is enough.
        return ObjectsCompat.equals(userId, that.userId) && verificationType == that.verificationType;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(userId);
        // Parceled by name and rebuilt with VerificationType.from on read, so from must accept the
        // strings name() produces.
        out.writeString(verificationType.name());
    }

    public EmailVerificationRequestCommand(@NonNull Parcel in) {
        super(in);
        userId = in.readString();
        verificationType = VerificationType.from(in.readString());
    }

    @Override
    public int getUserPathType() {
        return -1;
    }

    @Nullable
    @Override
    public Void onReadEntry(JsonReader reader, Bundle resultBundle) throws JSONException, IOException {
        // The body is skipped, and onEntry receives null.
        return null;
    }

    @Override
    public void onEntry(@Nullable Void entry, int responseCode, Bundle resultBundle) {
        // Any response that reaches onEntry counts as success.
        Status.SUCCESS.setStatus(resultBundle, responseCode);
    }

    public static final Parcelable.Creator<EmailVerificationRequestCommand> CREATOR = new Parcelable.Creator<EmailVerificationRequestCommand>() {
        @Override
        public EmailVerificationRequestCommand createFromParcel(Parcel in) {
            return new EmailVerificationRequestCommand(in);
        }

        @Override
        public EmailVerificationRequestCommand[] newArray(int size) {
            return new EmailVerificationRequestCommand[size];
        }
    };

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(super.hashCode(), userId, verificationType);
    }
}
