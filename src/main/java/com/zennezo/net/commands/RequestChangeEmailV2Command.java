/*
 * Asks the server to change an account's email and records the pending change on the device.
 * onBuildRequest sends a PUT with the new email, an optional password and lead source fields.
 * onReadEntry reads how long the request stays valid and converts it to milliseconds. onEntry
 * turns that into a success or error status; on success, storePendingEmail saves the new email and
 * its deadline in the account info. EmailErrorHandler maps the server's error codes to messages.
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

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.content.ContentUtils;
import com.zennezo.net.Status;
import com.zennezo.tracking.TrackingManager2Helper;
import com.qualalia.view.R;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestChangeEmailV2Command extends UserServiceV2EntryBaseCommand<Long> {

    public static final String SIMPLE_NAME = RequestChangeEmailV2Command.class.getSimpleName();
    /**
     * Bundle key for the validity period in milliseconds. It holds a duration, not a clock time;
     * getRequestExpirationTime reads it back.
     */
    public static final String EXTRA_EXPIRATION_TIME = SIMPLE_NAME + ".EXPIRATION_TIME";

    @NonNull
    public final String userPath;
    @NonNull
    public final String email;
    @Nullable
    public final String password;

    public RequestChangeEmailV2Command(@Nullable Account account,
                                       @NonNull String userPath,
                                       @NonNull String email) {
        this(account, userPath, email, null);
    }

    public RequestChangeEmailV2Command(@Nullable Account account,
                                @NonNull String userPath,
                                @NonNull String email,
                                @Nullable String password) {
        super(account);
        this.userPath = userPath;
        this.email = email;
        this.password = password;
    }

    /**
     * Returns -1 for a null bundle or a missing key, so callers can test for a positive value.
     */
    public static long getRequestExpirationTime(@Nullable Bundle data){
        return data != null ? data.getLong(EXTRA_EXPIRATION_TIME, -1L) : -1L;
    }

    /**
     * Builds the body with Email, the password through ContentUtils.putNonEmpty, and lead source
     * fields derived from mSection and mScreen.
     */
    public JSONObject buildJSON() throws JSONException, CommandExecutionException {
        JSONObject changePasswordJSON = new JSONObject();
        changePasswordJSON.put("Email", email);
        ContentUtils.putNonEmpty(changePasswordJSON, "Password", password);
        TrackingManager2Helper.addUserServiceV2LeadSource(changePasswordJSON, mSection, mScreen);
        return changePasswordJSON;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder builder, @NonNull Request.Builder requestBuilder)
            throws JSONException {
        // PUT /user/{userPath}/email
        builder.appendPath("user");
        // appendEncodedPath adds userPath without encoding it, so the value must already be a
        // valid encoded path and may span several segments.
        builder.appendEncodedPath(userPath);
        builder.appendPath("email");

        String url = builder.toString();
        requestBuilder.url(url);

        JSONObject json = buildJSON();
        requestBuilder.put(RequestBody.create(json.toString(), JSONServiceCommand.MEDIA_TYPE_JSON));
    }

    @Override
    public void onEntry(@Nullable Long result, int statusCode, Bundle data) {
        if (result == null || result <= 0) {
            Status.ERROR.setStatus(data, HttpURLConnection.HTTP_INTERNAL_ERROR);
        } else {
            Status.SUCCESS.setStatus(data, statusCode);
            data.putLong(EXTRA_EXPIRATION_TIME, result);
            storePendingEmail(result, email);
        }
    }

    @Override
    public Long onReadEntry(JsonReader reader, Bundle data) throws JSONException, IOException {
        // Reads only ExpiresIn and skips every other field. The current result, -1, is passed to
        // optLong as its fallback. A value of 900 seconds becomes 900000 ms, while 0 or a negative
        // value leaves result at -1, which onEntry treats as an error.
        reader.beginObject();
            long result = -1L;
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case "ExpiresIn": {
                        long expiresIn = ContentUtils.optLong(reader, result);
                        if (expiresIn > 0) {
                            // Seconds to milliseconds
                            result = expiresIn * 1000;
                        }
                        break;
                    }
                    default:
                        reader.skipValue();
                }
            }
        reader.endObject();
        return result;
    }

    /**
     * Turns the relative duration into a clock time: a result of 900000 gives the current time
     * plus 900000 ms. That time and the new email are saved in the account info under the account
     * manager lock. The state-change notification with code 3 is sent only after the lock is
     * released.
     */
    public final void storePendingEmail(long result, String email) {
        Account account = getAccount();
        Context context = getContext();
        AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context, account);
        try {
            AccountManagerHelper.lock();
            long time = System.currentTimeMillis() + result;
            accountInfo.setString("ue_pending_email_et", String.valueOf(time));
            accountInfo.setString("ue_pending_new_email", email);
        } finally {
            AccountManagerHelper.unlock();
        }
        AccountManagerHelper.getInstance(context).notifyAccountStateChanged(account, 3);
    }

    @Nullable
    @Override
    public BadRequestHandler getBadRequestHandler() {
        return new EmailErrorHandler(getContext());
    }

    @Override
    public int getUserPathType() {
        return -1;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(userPath);
        out.writeString(email);
        out.writeString(password);
    }

    public static final Parcelable.Creator<RequestChangeEmailV2Command> CREATOR = new Parcelable.Creator<RequestChangeEmailV2Command>() {
        @Override
        public RequestChangeEmailV2Command createFromParcel(Parcel in) {
            return new RequestChangeEmailV2Command(in);
        }

        @Override
        public RequestChangeEmailV2Command[] newArray(int size) {
            return new RequestChangeEmailV2Command[size];
        }
    };

    public RequestChangeEmailV2Command(@NonNull Parcel in) {
        super(in);
        userPath = in.readString();
        email = in.readString();
        password = in.readString();
    }

    /**
     * Maps email-change error codes to a custom error code and a localized message; unrecognized
     * codes return null without setting an error code.
     */
    public static class EmailErrorHandler extends BadRequestHandler {
        public EmailErrorHandler(Context context) {
            super(context);
        }

        @Nullable
        @Override
        public String getErrorMessage(@NonNull Context context, @NonNull String errorCode) {
            switch (errorCode) {
                case "EmailIsAlreadyTaken":
                    setErrorCode(1);
                    return context.getString(R.string.msg_server_duplicate_email);
                case "EmailIsNotProvided":
                    setErrorCode(14);
                    return context.getString(R.string.msg_server_failed);
                case "PasswordIsNotProvided":
                    setErrorCode(13);
                    return context.getString(R.string.msg_server_empty_password);
                case "PasswordDoesntMatch":
                    setErrorCode(12);
                    return context.getString(R.string.msg_server_incorrect_password);
                case "InvalidEmail":
                    setErrorCode(19);
                    return context.getString(R.string.error_invalid_email);
            }
            return null;
        }
    }
}
