/*
 * Sends a POST to the "password/reset-request" path asking the server to start a password reset
 * for an email, with a verification type in the body. The command is built with no account. It
 * opts out of the 403 interceptor, reads nothing from the response and marks success from the HTTP
 * code alone. Server error codes from a bad request are turned into user-facing messages by the
 * nested handler. Superclass state and then both strings go through a Parcel in one fixed order,
 * which the Parcel constructor reads back the same way.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.zennezo.net.Status;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticator;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticatorFactory;
import com.qualalia.view.R;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordRequestV2Command extends UserServiceV2EntryBaseCommand<Void> {
    /**
     * Holds the wire value of the chosen VerificationType as a string, so it can go straight into
     * the JSON body and the Parcel.
     */
    @NonNull
    public final String verificationType;
    @NonNull
    public final String email;

    /**
     * Uses VerificationType.CODE when the caller gives no type.
     */
    public ResetPasswordRequestV2Command(@NonNull String email) {
        this(email, VerificationType.CODE);
    }

    @VisibleForTesting
    public ResetPasswordRequestV2Command(
            @NonNull String email,
            @NonNull VerificationType verificationType
    ) {
        // The cast picks the Account overload of the superclass constructor, passing no account.
        super((Account) null);
        this.email = email;
        this.verificationType = verificationType.getValue();
    }

    @Override
    public boolean requires403Interceptor() {
        return false;
    }

    @Override
    @NonNull
    public ServiceCommandAuthenticator getAuthenticator() {
        // Looks up the authenticator from getAccount(), with 2 as the second argument.
        return ServiceCommandAuthenticatorFactory.getInstance(getAccount(), 2);
    }

    @Override
    @Nullable
    public BadRequestHandler getBadRequestHandler() {
        // Creates a new handler on each call, bound to the command's current context.
        return new ResetPasswordRequestErrorHandler(getContext());
    }

    @Override
    public void onEntry(@Nullable Void ignoredValue, int code, Bundle result) {
        // Success is recorded from the HTTP code alone, because onReadEntry extracts nothing from
        // the response.
        Status.SUCCESS.setStatus(result, code);
    }

    @Override
    public Void onReadEntry(JsonReader reader, Bundle ignoredExtras) throws JSONException, IOException {
        return null;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder builder, @NonNull Request.Builder requestBuilder) throws JSONException {
        // appendEncodedPath adds the text without escaping the slash, so "password/reset-request"
        // becomes two path segments under the base URI.
        String url = builder
                .appendEncodedPath("password/reset-request")
                .toString();
        requestBuilder.url(url);
        String content = buildJSON().toString();
        requestBuilder.post(RequestBody.create(content, JSONServiceCommand.MEDIA_TYPE_JSON));
        new StringBuilder().append("Request [POST]: ").append(url).append(", body = ").append(content);
    }

    @Override
    public int getUserPathType() {
        return -1;
    }

    @NonNull
    public final JSONObject buildJSON() throws JSONException {
        // If a value is null, org.json's put removes the key instead of storing it. A null can
        // only come from a Parcel that held one.
        final JSONObject object = new JSONObject();
        object.put("Email", email);
        object.put("VerificationType", verificationType);
        return object;
    }

    /**
     * Delegates to the Parcel constructor, which must read fields in the order writeToParcel
     * writes them.
     */
    public static final Parcelable.Creator<ResetPasswordRequestV2Command> CREATOR = new Parcelable.Creator<ResetPasswordRequestV2Command>() {
        @Override
        public ResetPasswordRequestV2Command createFromParcel(Parcel in) {
            return new ResetPasswordRequestV2Command(in);
        }

        @Override
        public ResetPasswordRequestV2Command[] newArray(int size) {
            return new ResetPasswordRequestV2Command[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state goes first and the Parcel constructor reads it back with super(source)
        // before the two strings. Both methods must keep the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(email);
        dest.writeString(verificationType);
    }

    public ResetPasswordRequestV2Command(@NonNull Parcel source) {
        super(source);
        // Reads the strings back in the order they were written: email, then verification type.
        email = source.readString();
        verificationType = source.readString();
    }

    /**
     * Maps the server code "UserIsNotFound" to error code 9 and the unknown-email message. Any
     * other code returns null and sets no error code.
     */
    public static class ResetPasswordRequestErrorHandler extends BadRequestHandler {

        public ResetPasswordRequestErrorHandler(@NonNull Context context) {
            super(context);
        }

        @Nullable
        @Override
        public String getErrorMessage(@NonNull Context context, @NonNull String code) {
            switch (code) {
                case "UserIsNotFound":
                    setErrorCode(9);
                    return context.getString(R.string.msg_server_reset_password_unknown_email);
            }
            return null;
        }
    }
}
