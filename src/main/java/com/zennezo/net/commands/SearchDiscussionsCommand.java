/*
 * Runs a paged discussion search against the community search endpoint and parses the JSON reply
 * into a FeedPage of Discussion items. onBuildRequest builds the URL from the shared search
 * parameters in SearchBaseCommand. parseFeed walks the top-level response object and hands each
 * entry list to parseEntries, which in turn calls onReadEntry once per discussion. Besides the
 * main results, parseFeed records a corrected query text and flags the page as a default result.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.community.Discussion;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.utils.HtmlTagsCleaner;
import com.zennezo.utils.log.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

/**
 * Search Discussions service API
 */
@SuppressWarnings("ALL")
public class SearchDiscussionsCommand extends SearchBaseCommand<Discussion> {
    public static final String LOG_TAG = Log.buildLogTag(SearchDiscussionsCommand.class);

    public SearchDiscussionsCommand(@Nullable Account a,
                                    @NonNull String query,
                                    int groups,
                                    int page) {
        super(a, query, groups, page);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder builder,
                               @NonNull Request.Builder requestBuilder) throws JSONException {
        // Every search request carries includeArchived=true ahead of the parameters that
        // setRequestParameters and setLuceneSearchProviderIfEnabled add afterwards.
        Uri.Builder b = builder
                .appendEncodedPath("Community/api/v1/search")
                .appendQueryParameter("includeArchived", Boolean.TRUE.toString());
        setRequestParameters(b);
        setLuceneSearchProviderIfEnabled(b);
        String url = b.build().toString();
        requestBuilder.url(url);
    }

    @Override
    public int parseFeed(@NonNull JsonReader reader,
                         @NonNull SimpleDateFormat dateFormat,
                         @NonNull FeedPage<Discussion> result) throws IOException, JSONException {
        // Returns how many entries were parsed into result. Unknown top-level fields are skipped,
        // so new server fields do not break parsing.
        reader.beginObject();
        int count = 0;
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "Result":
                    // A JSON null "Result" must be consumed with skipValue, because parseEntries
                    // expects an actual list.
                    if (reader.peek() != JsonToken.NULL) {
                        count = parseEntries(reader, dateFormat, result);
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "QueryOverride":
                    // A missing or null override passes null to setCorrectedQueryText.
                    String queryText = ContentUtils.optString(reader, null);
                    setCorrectedQueryText(queryText);
                    break;
                case "DefaultResult":
                    // Default entries are parsed only on page 1. When parsed, count is replaced
                    // rather than added to. For example, 3 "Result" entries followed by 5 default
                    // entries returns 5, and both sets go into the same result page.
                    if (getPage() == 1 && reader.peek() != JsonToken.NULL) {
                        setDefault(true);
                        count = parseEntries(reader, dateFormat, result);
                    } else {
                        // On later pages, or when the default block is null, the page is still
                        // flagged as default if nothing has been counted so far. This depends on
                        // field order: if "DefaultResult" comes before "Result", count is still 0
                        // at this point.
                        if (count == 0) {
                            setDefault(true);
                        }
                        reader.skipValue();
                    }
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return count;
    }


    @Override
    public boolean allowSkippedUser() {
        return true;
    }

    @Override
    public Discussion onReadEntry(@NonNull JsonReader jsonReader,
                                  @NonNull SimpleDateFormat dateFormat,
                                  int page) throws JSONException, IOException {
        // Each entry is parsed by DiscussionReader with the command's context and the shared
        // HtmlTagsCleaner. The page number is passed through to every Discussion.
        return DiscussionReader.readDiscussion(getContext(), jsonReader, dateFormat, HtmlTagsCleaner.INSTANCE, page);
    }

// Implementation of Parcelable

    public SearchDiscussionsCommand(Parcel in) {
        // This class has no fields of its own, so the superclass reads everything from the parcel.
        super(in);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<SearchDiscussionsCommand> CREATOR =
            new Parcelable.Creator<SearchDiscussionsCommand>() {
                @Override
                public SearchDiscussionsCommand createFromParcel(Parcel parcel) {
                    return new SearchDiscussionsCommand(parcel);
                }

                @Override
                public SearchDiscussionsCommand[] newArray(int size) {
                    return new SearchDiscussionsCommand[size];
                }
            };
}
