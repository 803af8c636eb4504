/*
 * Base class for commands that fetch an authentication token with GET and put it under "authtoken"
 * in the result bundle. The URL is the base builder plus urlPart, and updateUri then lets
 * subclasses add more to it. The response body is parsed into a JSONObject, and the subclass's
 * extractToken pulls the token out. A null or empty token is reported to crash logging and
 * recorded as error 500.
 */
package com.zennezo.net.commands;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zennezo.net.Status;
import com.zennezo.utils.log.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetTokenCommand extends JSONServiceCommand {

    public static final String TAG = GetTokenCommand.class.getName();

    /**
     * Appended with appendEncodedPath, which does not escape, so the value must already be
     * URL-encoded.
     */
    public final String urlPart;

    public GetTokenCommand(String urlPart) {
        super();
        this.urlPart = urlPart;
    }

    public GetTokenCommand(Parcel p) {
        // Restores urlPart, the only field that writeToParcel writes.
        this.urlPart = p.readString();
    }

    @Override
    public void onBuildHttpRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) throws JSONException {
        Uri.Builder builder = uriBuilder.appendEncodedPath(urlPart);
        // The hook runs after urlPart is appended, so any segments or parameters a subclass adds
        // come after it.
        updateUri(builder);
        String path = builder.toString();
        new StringBuilder().append("Request [GET]: ").append(path);
        requestBuilder.url(path);
    }

    public String onExtractToken(ResponseBody body) throws JSONException {
        // The whole body is parsed before extractToken sees it, so malformed JSON fails here with
        // JSONException.
        JSONObject json = getJsonObject(body);
        return extractToken(json);
    }

    public abstract String extractToken(JSONObject json) throws JSONException;

    @Override
    public void onProcessHttpResponse(int httpStatusCode, @NonNull Response response,
                                         @NonNull ResponseBody body, @NonNull Bundle out)
            throws JSONException, IOException {
        String token = onExtractToken(body);
        // TextUtils.isEmpty treats both null and "" as a missing token.
        if (!TextUtils.isEmpty(token)) {
            // Success always records 200 instead of the actual httpStatusCode.
            Status.SUCCESS.setStatus(out, HttpURLConnection.HTTP_OK);
            out.putString("authtoken", token);
        } else {
            // The message tells the two failure cases apart, and the tag comes from the runtime
            // subclass rather than this base class.
            Log.crashlytics(Log.buildLogTag(getClass()),
                    "Token is " + (token == null ? "null" : "empty"));
            Status.ERROR.setStatus(out, HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
    }

    public String getUrlPart() {
        return urlPart;
    }

    /**
     * Does nothing by default, so the URL is just base plus urlPart unless a subclass overrides
     * this.
     */
    public void updateUri(Uri.Builder uriBuilder) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.urlPart);
    }
}
