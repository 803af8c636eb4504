/*
 * Adapts the HTTP command base to JSON: subclasses build requests in onBuildHttpRequest and handle
 * responses in onProcessHttpResponse, while the final buildHttpRequest and processHttpResponse
 * wrap them and turn their checked exceptions into a RuntimeException or an ERROR status. Static
 * helpers read a response body as a string or as a streaming JsonReader.
 */
package com.zennezo.net.commands;

import android.net.Uri;
import android.os.Bundle;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.net.Status;
import com.zennezo.utils.log.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom subclass of service command to manipulate JSON representation
 */
public abstract class JSONServiceCommand extends HttpServiceCommand {
    /**
     * Used as the request body media type; CONTENT_TYPE is the same value as text, and
     * APPLICATION_JSON is the prefix responses are matched against.
     */
    public static final MediaType MEDIA_TYPE_JSON
            = MediaType.parse("application/json; charset=utf-8");
    public static final String CONTENT_TYPE = "application/json; charset=utf-8";
    public static final String APPLICATION_JSON = "application/json";

    /**
     * Override in Subclass to add your own json to the request
     *
     * @param relativeUrlBuilder The <code>Uri.Builder</code> you can add additional parameters to
     * @param requestBuilder     The <code>Request.Builder</code> you can add additional
     *                           parameters to
     */
    public abstract void onBuildHttpRequest(
            @NonNull Uri.Builder relativeUrlBuilder,
            @NonNull Request.Builder requestBuilder) throws JSONException;

    public abstract void onProcessHttpResponse(
            int responseCode,
            @NonNull Response response,
            @NonNull ResponseBody responseBody,
            @NonNull Bundle bundle) throws JSONException, IOException;

    @NonNull
    public static String readBodyString(@NonNull ResponseBody body,
                                        @NonNull String callerClass) {
        try {
            // Consumes the body, which OkHttp lets be read once, so it cannot be read again
            // afterwards; an IOException becomes an unchecked CommandExecutionException naming the
            // caller.
            return body.string();
        } catch (IOException e) {
            throw new CommandExecutionException("Cannot read response for " + callerClass, e);
        }
    }

    @NonNull
    public static JsonReader getJsonReader(@NonNull ResponseBody responseBody)
            throws IOException {
        return getJsonReader(responseBody.byteStream());
    }

    @NonNull
    public static JsonReader getJsonReader(@NonNull InputStream stream) throws IOException {
        return new JsonReader(new InputStreamReader(stream, "utf-8"));
    }

    @NonNull
    public static JsonReader getJsonReader(@NonNull String string)
            throws IOException {
        // The string is encoded to UTF-8 bytes and decoded with the same charset, giving a reader
        // over the same characters.
        return new JsonReader(
                new InputStreamReader(
                        new ByteArrayInputStream(string.getBytes(StandardCharsets.UTF_8)),
                        "utf-8")
        );
    }


    @Override
    @NonNull
    public String getRequestContentType() {
        return CONTENT_TYPE;
    }

    @NonNull
    public JSONArray getJsonArray(@NonNull ResponseBody body) throws JSONException {
        // A non-JSON response yields an empty string, which JSONArray and JSONObject reject with
        // JSONException.
        return new JSONArray(getResponseString(body, APPLICATION_JSON));
    }

    @NonNull
    public JSONObject getJsonObject(@NonNull ResponseBody body) throws JSONException {
        return new JSONObject(getResponseString(body, APPLICATION_JSON));
    }

    public String getResponseString(@NonNull ResponseBody body,
                                    @NonNull String contentType) {
        return getResponseString(Log.buildLogTag(getClass()), body, contentType);
    }

    public static String getResponseString(String tag,
                                           @NonNull ResponseBody body,
                                           @NonNull String contentType) {
        String result = "";
        final MediaType mediaType = body.contentType();
        // Reads only when the body's media type starts with the expected type, e.g.
        // "application/json; charset=utf-8" matches "application/json", while a missing or
        // "text/html" type returns "" and leaves the body unread.
        if (mediaType != null && mediaType.toString().startsWith(contentType)) {
            result = readBodyString(body, tag);
        }
        return result;
    }

    @Override
    public final void buildHttpRequest(
            @NonNull Uri.Builder uriBuilder,
            @NonNull Request.Builder requestBuilder) {

        try {
            // Final so each subclass gets this conversion: a JSON failure while building aborts
            // the request as an unchecked exception.
            onBuildHttpRequest(uriBuilder, requestBuilder);
        } catch (JSONException e) {
            throw new RuntimeException("Cannot assemble JSON", e);
        }

    }

    @Override
    public final void processHttpResponse(
            int responseCode,
            @NonNull Response response,
            @NonNull ResponseBody responseBody,
            @NonNull Bundle bundle) {
        try {
            // JSON or IO failures are logged and reported as ERROR with 500 instead of
            // propagating; other exceptions pass through.
            onProcessHttpResponse(responseCode, response, responseBody, bundle);
        } catch (JSONException | IOException e) {
            logException("Failed to process http response", e);
            Status.ERROR.setStatus(bundle, HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
    }
}
