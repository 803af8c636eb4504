/*
 * Shared base for paged search commands: holds the query text and autocorrect switch, writes the
 * search parameters onto the request URI, and reports per-response flags in the result bundle.
 * Subclass parsers call setDefault and setCorrectedQueryText while the response is read.
 * onProcessHttpResponse clears both before delegating to the feed parsing, and onFeed then copies
 * them, with the feed, into the bundle that the static getters read. Only query and
 * autocorrectEnabled travel in the parcel; the two response flags do not.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.net.Status;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public abstract class SearchBaseCommand<T extends Parcelable>
        extends GetCommunityFeedCommand<T> {

    public static final String TAG = SearchBaseCommand.class.getName();

    public static final String EXTRA_FEED =
            TAG + ".EXTRA_FEED";
    public static final String EXTRA_IS_DEFAULT =
            TAG + ".IS_DEFAULT";
    public static final String EXTRA_CORRECTED_QUERY_TEXT =
            TAG + ".CORRECTED_QUERY_TEXT";

    public final String query;
    public boolean defaultResult;
    public String correctedQueryText;
    /**
     * When false the request carries forceQuery=true; defaults to true.
     */
    public boolean autocorrectEnabled = true;


    public SearchBaseCommand(
            @SuppressWarnings("NullableProblems") @Nullable Account account,
            @NonNull String query,
            @IntRange(from = 1) int page,
            int itemsPerPage) {
        super(account, page, itemsPerPage);
        this.query = query;
    }

    public SearchBaseCommand(Parcel in) {
        super(in);
        query = in.readString();
        autocorrectEnabled = ParcelCompat.readBoolean(in);
    }

    public boolean isDefault() {
        return defaultResult;
    }

    @Override
    public void onProcessHttpResponse(
            int responseCode,
            @NonNull Response response,
            @NonNull ResponseBody responseBody,
            @NonNull Bundle result)
            throws JSONException, IOException {
        // Cleared first so flags from an earlier run of this command cannot leak into this result;
        // the super call must come after.
        defaultResult = false;
        correctedQueryText = null;
        super.onProcessHttpResponse(responseCode, response, responseBody, result);
    }

    @Override
    public void onFeed(@NonNull FeedPage<T> feed, int responseCode, @NonNull Bundle result) {
        result.putBoolean(EXTRA_IS_DEFAULT, defaultResult);
        result.putString(EXTRA_CORRECTED_QUERY_TEXT, correctedQueryText);
        result.putParcelable(EXTRA_FEED, feed);
        Status.SUCCESS.setStatus(result, responseCode);
    }

    /**
     * Appends q before the page parameters; forceQuery is added only when autocorrect is off.
     * Example: query "tea" with autocorrect off gives ?q=tea&<page params>&forceQuery=true.
     */
    public void setRequestParameters(Uri.Builder uri) {
        uri.appendQueryParameter("q", query);
        setPageParameters(uri);
        if (!autocorrectEnabled) {
            uri.appendQueryParameter("forceQuery", Boolean.TRUE.toString());
        }
    }

    /**
     * Returns false when the bundle lacks the flag.
     */
    public static boolean isDefault(Bundle result) {
        return result.getBoolean(EXTRA_IS_DEFAULT);
    }

    public void setDefault(boolean def) {
        defaultResult = def;
    }

    public void setCorrectedQueryText(String queryText) {
        correctedQueryText = queryText;
    }

    public void setLuceneSearchProviderIfEnabled(Uri.Builder uri) {
    }

    public void setAutocorrectEnabled(boolean enabled) {
        autocorrectEnabled = enabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(query);
        // Subclasses append their own fields after these, and their Parcel constructors read them
        // after super(in).
        ParcelCompat.writeBoolean(dest, autocorrectEnabled);
    }

    public static String getCorrectedQueryText(Bundle result) {
        return result.getString(EXTRA_CORRECTED_QUERY_TEXT);
    }

    @SuppressWarnings("TypeParameterUnusedInFormals")
    public static <T extends Parcelable> FeedPage<T> getFeed(Bundle result) {
        return result.getParcelable(EXTRA_FEED);
    }
}
