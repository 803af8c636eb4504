/*
 * Posts an email verification code for a user and maps the server's error strings to numeric error
 * codes and messages. onBuildRequest appends user/{userId}/email/verify-confirm to the base URI
 * and posts the JSON from buildJSON, with the verification type fixed to CODE. A successful
 * response carries no parsed entry: onReadEntry returns null and onEntry only records SUCCESS with
 * the response code. Error responses go through the nested bad request handler, which converts the
 * server string in two steps.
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

import com.zennezo.net.Status;
import com.qualalia.view.R;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailVerificationConfirmCommand extends UserServiceV2EntryBaseCommand<Void> {
    public static final String TAG = EmailVerificationConfirmCommand.class.getSimpleName();

    public final String code;
    public final String userId;

    public EmailVerificationConfirmCommand(@Nullable Account account, @NonNull String userId,
                                           @NonNull String code) {
        super(account);
        this.userId = userId;
        this.code = code;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder)
            throws JSONException {
        // userId is added with appendEncodedPath, so it goes into the path as given, without
        // percent-encoding, and must already be path-safe.
        String url = uriBuilder
                .appendPath("user")
                .appendEncodedPath(userId)
                .appendPath("email")
                .appendEncodedPath("verify-confirm")
                .toString();
        requestBuilder.url(url);
        // A JSONException from building the body propagates out of onBuildRequest before any body
        // is attached.
        JSONObject json = buildJSON();
        RequestBody requestBody = RequestBody
                .create(json.toString(), JSONServiceCommand.MEDIA_TYPE_JSON);
        requestBuilder.post(requestBody);
        new StringBuilder().append("Request [POST]: ").append(url);
    }

    public final JSONObject buildJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // The type is always CODE here; only the code field carries input from the caller.
        json.put("VerificationType", VerificationType.CODE.getValue());
        json.put("Code", code);
        return json;
    }

    @Override
    public int getUserPathType() {
        return -1;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Writes code before userId, and the Parcel constructor reads them in that order.
        out.writeString(code);
        out.writeString(userId);
    }

    public EmailVerificationConfirmCommand(@NonNull Parcel in) {
        super(in);
        code = in.readString();
        userId = in.readString();
    }

    @Nullable
    @Override
    public Void onReadEntry(JsonReader reader, Bundle resultBundle) throws JSONException, IOException {
        // The body is not read; the null entry is passed on to onEntry.
        return null;
    }

    @Override
    public void onEntry(@Nullable Void entry, int responseCode, Bundle resultBundle) {
        Status.SUCCESS.setStatus(resultBundle, responseCode);
    }

    @Nullable
    @Override
    public BadRequestHandler getBadRequestHandler() {
        // Each call returns a new handler bound to the current context.
        return new EmailVerificationConfirmBadRequestHandler(getContext());
    }

    public static final Parcelable.Creator<EmailVerificationConfirmCommand> CREATOR = new Parcelable.Creator<EmailVerificationConfirmCommand>() {
        @Override
        public EmailVerificationConfirmCommand createFromParcel(Parcel in) {
            return new EmailVerificationConfirmCommand(in);
        }

        @Override
        public EmailVerificationConfirmCommand[] newArray(int size) {
            return new EmailVerificationConfirmCommand[size];
        }
    };

    /**
     * Converts the server error string first to a local index, then to a numeric error code and an
     * optional message. For example, "CodeDoesntMatch" becomes index 1, which sets error code 6
     * and returns the wrong-verification-code message.
     */
    public static class EmailVerificationConfirmBadRequestHandler extends BadRequestHandler {

        public EmailVerificationConfirmBadRequestHandler(Context context) {
            super(context);
        }

        @Nullable
        @Override
        public String getErrorMessage(@NonNull Context context, @NonNull String errorCode) {
            int errorCodeValue;
            // Strings not listed here map to -1 and fall through to the default branch.
            switch (errorCode) {
                case "TokenExpired":
                    errorCodeValue = 2;
                    break;
                case "CodeIsNotProvided":
                    errorCodeValue = 3;
                    break;
                case "CodeDoesntMatch":
                    errorCodeValue = 1;
                    break;
                case "EmailVerificationWasNotSubmitted":
                    errorCodeValue = 4;
                    break;
                case "UserIsNotFound":
                    errorCodeValue = 0;
                    break;
                case "InvalidVerificationType":
                    errorCodeValue = 5;
                    break;
                case "UserIsNotProvided":
                    errorCodeValue = 6;
                    break;
                default:
                    errorCodeValue = -1;
                    break;
            }

            switch (errorCodeValue) {
                // UserIsNotFound.
                case 0:
                    setErrorCode(9);
                    // A missing user is reported with the login-failed message, not a verification
                    // message.
                    return context.getString(R.string.msg_server_login_failed);

                // TokenExpired.
                case 2:
                    setErrorCode(7);
                    // TokenExpired, CodeIsNotProvided and CodeDoesntMatch return the same message
                    // and differ only in the error code they set.
                    return context.getString(R.string.error_wrong_verification_code);

                // CodeIsNotProvided.
                case 3:
                    setErrorCode(8);
                    return context.getString(R.string.error_wrong_verification_code);

                // EmailVerificationWasNotSubmitted.
                case 4:
                    // Sets an error code but supplies no message.
                    setErrorCode(4);
                    return null;

                // CodeDoesntMatch.
                case 1:
                    setErrorCode(6);
                    return context.getString(R.string.error_wrong_verification_code);

                    // UserIsNotProvided.
                case 6:
                    // InvalidVerificationType.
                case 5:
                    // The error code is not recognized.
                default:
                    // UserIsNotProvided, InvalidVerificationType and unknown strings set no error
                    // code and return no message.
                    return null;
            }
        }
    }
}
