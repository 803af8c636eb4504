/*
 * Loads the list of trending search keywords and returns the non-empty ones as a string list in
 * the output Bundle. The request goes to the "Search/api/v1/keywords" path under the base URL
 * chosen by getURLBaseId. The response is read as an array of objects, and only each object's
 * "Keyword" value is kept. JsonReader state errors are turned into error 500 instead of
 * propagating. The command has no fields, so all instances are equal and nothing is written to a
 * parcel.
 */
package com.zennezo.net.commands;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import com.zennezo.net.Status;
import com.zennezo.utils.IOUtils;
import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class GetTrendingKeywordsCommand extends JSONServiceCommand {

    public static final String TAG = Log.buildLogTag(GetTrendingKeywordsCommand.class);

    /**
     * API result extra containing items (List of String).
     */
    public static final String EXTRA_ITEMS = TAG + ".ITEMS";

    public GetTrendingKeywordsCommand() {
        super();
    }

    @Override
    public int getURLBaseId() {
        // This string resource id selects the base URL, overriding the JSONServiceCommand default.
        return R.string.wte_service_https_url_zennezo_services;
    }

    @Override
    public void onBuildHttpRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) throws JSONException {
        String path = uriBuilder.appendEncodedPath("Search/api/v1/keywords").toString();
        new StringBuilder().append("Request [GET]: ").append(path);
        requestBuilder.url(path);
    }

    @Override
    public void onProcessHttpResponse(int httpStatusCode, @NonNull Response response,
                                         @NonNull ResponseBody body, @NonNull Bundle out)
            throws JSONException, IOException {
        JsonReader reader = null;
        try {
            reader = getJsonReader(body);
            // An empty response array still produces an empty list with a success status.
            ArrayList<String> keywords = new ArrayList<>();
            reader.beginArray();
            // Expects an array of objects. For example,
            // [{"Keyword":"sleep"},{"Other":1},{"Keyword":""}] yields ["sleep"].
            while (reader.hasNext()) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    switch (name) {
                        case "Keyword": {
                            // JsonReader.nextString throws IllegalStateException for a null or
                            // non-string, non-number value, and that exception lands in the catch
                            // block below.
                            String value = reader.nextString();
                            // Empty strings are dropped, so they never reach callers.
                            if (!TextUtils.isEmpty(value)) {
                                keywords.add(value);
                            }
                            break;
                        }
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
            }
            reader.endArray();
            out.putStringArrayList(EXTRA_ITEMS, keywords);
            Status.SUCCESS.setStatus(out, httpStatusCode);
        } catch (IllegalStateException | AssertionError e) {
            logException("Unable to parse keywords", e);
            Status.ERROR.setStatus(out, HttpURLConnection.HTTP_INTERNAL_ERROR);
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    public static List<String> getKeywords(Bundle bundle) {
        // Returns null when nothing was stored, for example after the error branch.
        return bundle.getStringArrayList(EXTRA_ITEMS);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // With no fields, any two instances of exactly this class are equal.
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        // Matches equals, because every instance of the class hashes the same.
        return getClass().hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<GetTrendingKeywordsCommand> CREATOR =
            new Parcelable.Creator<GetTrendingKeywordsCommand>() {

                @Override
                public GetTrendingKeywordsCommand createFromParcel(Parcel source) {
                    // The parcel is ignored, which is consistent with writeToParcel writing
                    // nothing.
                    return new GetTrendingKeywordsCommand();
                }

                @Override
                public GetTrendingKeywordsCommand[] newArray(int size) {
                    return new GetTrendingKeywordsCommand[size];
                }
            };
}
