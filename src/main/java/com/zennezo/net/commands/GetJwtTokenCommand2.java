/*
 * Requests a token from the SecureToken service and places it in the result bundle under
 * AccountManager.KEY_AUTHTOKEN. onBuildHttpRequest adds two header values taken from
 * ZenneZoConfig, an optional user id header and a random guid query parameter.
 * onProcessHttpResponse reads the body through onExtractToken, which strips one pair of
 * surrounding quotes. A null or empty token is logged and reported as an error carrying the HTTP
 * code. Only the user id is carried through the parcel.
 */
package com.zennezo.net.commands;

import android.accounts.AccountManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.zennezo.ZenneZoConfig;
import com.zennezo.net.Status;
import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class GetJwtTokenCommand2 extends JSONServiceCommand {
    public static final String HEADER_AUTH_TOKEN = "SecureToken";

    public static final Parcelable.Creator<GetJwtTokenCommand2> CREATOR = new Parcelable.Creator<GetJwtTokenCommand2>() {

        @Override
        public GetJwtTokenCommand2 createFromParcel(Parcel source) {
            // Reads back the single long that writeToParcel writes.
            return new GetJwtTokenCommand2(source.readLong());
        }

        @Override
        public GetJwtTokenCommand2[] newArray(int size) {
            return new GetJwtTokenCommand2[size];
        }
    };

    /**
     * Sent in the uid header; -1 means no header is added.
     */
    public final long userId;

    public GetJwtTokenCommand2(long userId) {
        this.userId = userId;
    }

    @Override
    public void onBuildHttpRequest(@NonNull Uri.Builder uriBuilder,
            @NonNull Request.Builder requestBuilder)
            throws JSONException {
        requestBuilder.addHeader("cid", ZenneZoConfig.Keys.getJwt2Cid());
        requestBuilder.addHeader("cs", ZenneZoConfig.Keys.getJwt2Cs());
        // -1 is the only value that suppresses the header; any other value, including 0, is sent
        // as a decimal string.
        if (userId != -1) {
            requestBuilder.addHeader("uid", String.valueOf(userId));
        }
        uriBuilder.appendEncodedPath("SecureToken/api/v1");
        // A fresh random UUID is added on every build, so two requests from the same command never
        // share a URL.
        uriBuilder.appendQueryParameter("guid", UUID.randomUUID().toString());
        String url = uriBuilder.toString();
        requestBuilder.url(url);
    }

    public final String onExtractToken(@NonNull ResponseBody body) throws JSONException {
        String result = JSONServiceCommand.getResponseString(
                "GetJwtTokenCommand2",
                body,
                "application/json; charset=utf-8");
        // Guards the charAt calls below against a null or empty string.
        if (!TextUtils.isEmpty(result)) {
            // Strips one pair of enclosing quotes, e.g. a body of "abc" in quotes becomes abc; a
            // string quoted on only one side is left unchanged.
            if (result.charAt(0) == '"' && result.charAt(result.length() - 1) == '"') {
                result = result.substring(1, result.length() - 1);
            }
        }
        return result;
    }

    @Override
    public void onProcessHttpResponse(
            int httpCode,
            @NonNull Response response,
            @NonNull ResponseBody body,
            @NonNull Bundle result)
            throws JSONException, IOException {
        String accessToken = onExtractToken(body);
        // TextUtils.isEmpty covers both null and empty, and the log message tells the two apart.
        if (!TextUtils.isEmpty(accessToken)) {
            result.putString(AccountManager.KEY_AUTHTOKEN, accessToken);
            Status.SUCCESS.setStatus(result, httpCode);
        } else {
            Log.crashlytics(Log.buildLogTag(getClass()),
                    "Token is " + (accessToken == null ? "null" : "empty"));
            // The HTTP code is kept on failure too, so a 200 response with an empty body becomes
            // an error status with code 200.
            Status.ERROR.setStatus(result, httpCode);
        }
    }

    @Override
    @StringRes
    public int getURLBaseId() {
        return R.string.wte_service_https_url_zennezo_services;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // Writes only userId, matching CREATOR's single readLong.
        out.writeLong(userId);
    }
}
