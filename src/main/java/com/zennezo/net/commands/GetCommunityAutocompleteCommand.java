/*
 * Asks the search service for completions of a text query and returns them as a list of strings.
 * The request puts the query in the q parameter of the autocomplete path, on the base URL taken
 * from a string resource. The response must be a JSON array. Null and empty elements are dropped,
 * and the remaining strings are stored in the extras, where getSuggestions reads them back. Only
 * the query is parcelled, and equality and hashing also depend on the query alone.
 */
package com.zennezo.net.commands;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;

import com.zennezo.net.Status;
import com.zennezo.utils.IOUtils;
import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * A command that retrieves community search suggestions.
 */
public class GetCommunityAutocompleteCommand extends JSONServiceCommand {

    public static final String TAG = Log.buildLogTag(GetCommunityAutocompleteCommand.class);

    public static final String EXTRA_ITEMS;

    static {
        // Assigned in a static block that comes after TAG, so TAG is already set when the key is
        // built.
        EXTRA_ITEMS = TAG.concat(".ITEMS");
    }

    public static final Parcelable.Creator<GetCommunityAutocompleteCommand> CREATOR = new Parcelable.Creator<GetCommunityAutocompleteCommand>() {
        @Override
        public GetCommunityAutocompleteCommand createFromParcel(Parcel source) {
            // Reads back the single string that writeToParcel writes.
            return new GetCommunityAutocompleteCommand(source.readString());
        }

        @Override
        public GetCommunityAutocompleteCommand[] newArray(int size) {
            return new GetCommunityAutocompleteCommand[size];
        }
    };

    public final String query;

    public GetCommunityAutocompleteCommand(@NonNull String query) {
        this.query = query;
    }

    @Override
    public void onBuildHttpRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) throws JSONException {
        // appendQueryParameter encodes the query text, while the fixed path is appended as-is.
        String urlString = uriBuilder
                .appendEncodedPath("Search/api/v1/autocomplete")
                .appendQueryParameter("q", query)
                .toString();
        requestBuilder.url(urlString);
    }

    @Override
    public int getURLBaseId() {
        return R.string.wte_service_https_url_zennezo_services;
    }

    @Override
    public void onProcessHttpResponse(int resultCode, @NonNull Response response, @NonNull ResponseBody body, @NonNull Bundle extras) throws JSONException, IOException {
        JsonReader jsonReader = null;
        try {
            jsonReader = JSONServiceCommand.getJsonReader(body);
            ArrayList<String> suggestions = new ArrayList<>();
            // Any other top-level shape makes the reader throw IllegalStateException, which is
            // handled below as a parse failure.
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                // Null elements must be skipped with skipValue, because nextString throws on a
                // JSON null. For example, ["bath", null, "", "bed"] yields ["bath", "bed"].
                if (jsonReader.peek() != JsonToken.NULL) {
                    String suggestion = jsonReader.nextString();
                    if (!TextUtils.isEmpty(suggestion)) {
                        suggestions.add(suggestion);
                    }
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endArray();
            deliverSuggestions(suggestions, resultCode, extras);
        } catch (IllegalStateException | AssertionError e) {
            // A malformed body reports ERROR with code 500, whatever resultCode the response had.
            logException("Unable to parse suggestions", e);
            Status.ERROR.setStatus(extras, 500);
        } finally {
            IOUtils.closeQuietly(jsonReader);
        }
    }

    public final void deliverSuggestions(
            ArrayList<String> suggestions,
            int resultCode,
            Bundle extras) {
        extras.putStringArrayList(EXTRA_ITEMS, suggestions);
        Status.SUCCESS.setStatus(extras, resultCode);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the query is written, matching what CREATOR reads.
        dest.writeString(query);
    }

    /**
     * Returns null if no list was stored under the key, for example after a parse failure.
     */
    public static List<String> getSuggestions(@NonNull Bundle extras) {
        return extras.getStringArrayList(EXTRA_ITEMS);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GetCommunityAutocompleteCommand that = (GetCommunityAutocompleteCommand) o;
        return query.equals(that.query);
    }

    @Override
    public int hashCode() {
        return query.hashCode();
    }

}
