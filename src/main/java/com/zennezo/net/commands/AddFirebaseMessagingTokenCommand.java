/*
 * Registers a cloud messaging token for a user by POSTing a device description to the user's
 * device endpoint. The command carries the account, user id and token through a Parcel, so it can
 * be rebuilt in the executing service. onBuildRequest appends the path and attaches the JSON body,
 * and the response content is ignored: onReadEntry returns null and onEntry marks the result as
 * success with the response code. The static helpers compare the token against, and store it as,
 * the last synced value in the account's preferences, so callers can skip sending an unchanged
 * token.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.WTEPreferences;
import com.zennezo.auth.AccountInfo;
import com.zennezo.net.Status;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFirebaseMessagingTokenCommand extends AccountServiceCommand<Void> {

    public static final String CLASS_NAME = AddFirebaseMessagingTokenCommand.class.getName();

    /**
     * Lets the command be rebuilt from the Parcel written by writeToParcel when it is unwrapped in
     * the executing service.
     */
    public static final Parcelable.Creator<AddFirebaseMessagingTokenCommand> CREATOR = new Parcelable.Creator<AddFirebaseMessagingTokenCommand>() {
        @Override
        public AddFirebaseMessagingTokenCommand createFromParcel(Parcel in) {
            return new AddFirebaseMessagingTokenCommand(in);
        }

        @Override
        public AddFirebaseMessagingTokenCommand[] newArray(int size) {
            return new AddFirebaseMessagingTokenCommand[size];
        }
    };

    public final long userId;
    public final String token;

    public AddFirebaseMessagingTokenCommand(@NonNull Account account, long userId, @NonNull String token) {
        super(account);
        this.userId = userId;
        this.token = token;
    }

    /**
     * Returns true when no token has been stored yet or when the stored one differs. With "abc"
     * stored, passing "abc" gives false and "xyz" gives true.
     */
    public static boolean requiresSync(@NonNull AccountInfo accountInfo, @NonNull String token) {
        final String currentToken = accountInfo.getString(WTEPreferences.User.Token.KEY_CLOUD_MESSAGING_TOKEN, null);
        return !token.equals(currentToken);
    }

    /**
     * Passing null clears the stored value, so the next requiresSync check returns true for any
     * token.
     */
    public static void setLastSyncedToken(@NonNull AccountInfo accountInfo, @Nullable String token) {
        accountInfo.setString(WTEPreferences.User.Token.KEY_CLOUD_MESSAGING_TOKEN, token);
    }

    @NonNull
    public String onBuildBody() throws JSONException {
        return buildDeviceJson(token);
    }

    /**
     * Produces {"Device":{"Token":token,"Model":"Device: <manufacturer> <model>. OS: Android
     * <release> (API <sdk>)","IsTestEnvironment":false}}, filling the model string from the Build
     * constants of the running device.
     */
    public final String buildDeviceJson(@NonNull String token) throws JSONException {
        JSONObject json = new JSONObject();
        // Device object
        JSONObject device = new JSONObject();
        device.put("Token", token);
        device.put("Model", "Device: " + Build.MANUFACTURER + " " + Build.MODEL + ". OS: Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        device.put("IsTestEnvironment", false);
        json.put("Device", device);
        return json.toString();
    }

    /**
     * The response content is not parsed, so the entry passed to onEntry is always null.
     */
    @Override
    public Void onReadEntry(JsonReader reader, SimpleDateFormat dateFormat) throws JSONException, IOException {
        return null;
    }

    /**
     * Extends the base URI with user/<userId>/device, for example user/42/device for id 42, and
     * sends the device JSON as a POST.
     */
    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) throws JSONException {
        String url = uriBuilder.appendPath("user").appendPath(String.valueOf(userId)).appendPath("device").toString();
        requestBuilder.url(url);
        String rawRequestBody = onBuildBody();
        new StringBuilder().append("Request [").append("POST").append("]: ").append(url).append(", body: ").append(rawRequestBody);
        requestBuilder.post(RequestBody.create(rawRequestBody, JSONServiceCommand.MEDIA_TYPE_JSON));
    }

    /**
     * Marks the result as successful with the given result code.
     */
    @Override
    public void onEntry(@Nullable Void entry, int resultCode, Bundle result) {
        Status.SUCCESS.setStatus(result, resultCode);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: the superclass's fields first,
     * then userId, then token.
     */
    public AddFirebaseMessagingTokenCommand(Parcel in) {
        super(in);
        userId = in.readLong();
        token = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(userId);
        dest.writeString(token);
    }
}
