/*
 * Registers this device with the user service by POSTing a JSON body to user/{userId}/device. The
 * body carries the push token, the installation id and a readable device description. The three
 * fields are parceled after the superclass state in the order userId, token, installationId, and
 * both constructors and writeToParcel must keep that order. The response body is ignored; the
 * outcome is reported only through the result status.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import app.bridge.status.ResultStatus;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Registers the device at user/{user-id}/device
 */
public final class DeviceRegistrationCommand extends UserServiceCommand {

    public static final Parcelable.Creator<DeviceRegistrationCommand> CREATOR = new CommandParcelCreator(0);

    public final long userId;
    public final String token;
    public final String installationId;

    public DeviceRegistrationCommand(long userId, Account account, String token, String installationId) {
        super(account);
        this.userId = userId;
        this.token = token;
        this.installationId = installationId;
    }

    /**
     * Reads in the same order that writeToParcel writes.
     */
    public DeviceRegistrationCommand(Parcel in) {
        super(in);
        this.userId = in.readLong();
        this.token = in.readString();
        this.installationId = in.readString();
    }

    @Override
    public final void buildUrl(
            @NonNull Uri.Builder uriBuilder, @NonNull Request.Builder reqBuilder) throws JSONException {
        // appendPath encodes each segment; the user id is written in decimal, e.g. 42 gives
        // .../user/42/device.
        uriBuilder.appendPath("user")
                .appendPath(String.valueOf(userId))
                .appendPath("device");
        reqBuilder.url(uriBuilder.toString());

        JSONObject json = new JSONObject();
        JSONObject json2 = new JSONObject();
        json2.put("Token", token);
        json2.put("InstallationId", installationId);
        // For example, manufacturer "M", model "X", release "13" and SDK 33 give "Device: M X. OS:
        // Android 13 (API 33)".
        json2.put("Model", "Device: " + Build.MANUFACTURER + " " + Build.MODEL
                + ". OS: Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT+")");
        // Always sent as false from this code path.
        json2.put("IsTestEnvironment", false);
        // The fields are nested under a single "Device" key instead of being sent at top level.
        json.put("Device", json2);
        String jsonPayload = json.toString();

        reqBuilder.post(RequestBody.create(jsonPayload, JsonCommand.JSON_TYPE));
    }

    @Override
    public final void deliverResult(int versionCode, @NonNull Bundle result, Object deviceInfo) {
        ResultStatus.SUCCESS.writeToBundle(versionCode, result);
    }

    @Override
    public final Object parseResponse(JsonReader reader) {
        // No response content is read, so deliverResult receives null and only writes SUCCESS.
        return null;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(userId);
        dest.writeString(token);
        dest.writeString(installationId);
    }

}
