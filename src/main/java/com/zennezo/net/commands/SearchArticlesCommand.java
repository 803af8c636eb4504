/*
 * Runs a paged article search against the content search endpoint and parses the reply into a
 * FeedPage of Article. onBuildRequest adds the query and page parameters through the base class.
 * parseFeed then reads the response object and records on the base class whether default content
 * was used and whether the server rewrote the query, while onReadEntry turns each entry into an
 * Article.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.Article;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.utils.HtmlTagsCleaner;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

public class SearchArticlesCommand extends SearchBaseCommand<Article> {

    public static final Parcelable.Creator<SearchArticlesCommand> CREATOR =
            new Parcelable.Creator<SearchArticlesCommand>() {
                @Override
                public SearchArticlesCommand createFromParcel(Parcel source) {
                    return new SearchArticlesCommand(source);
                }

                @Override
                public SearchArticlesCommand[] newArray(int size) {
                    return new SearchArticlesCommand[size];
                }
            };

    public static final String TAG3 = SearchArticlesCommand.class.getName();

    public SearchArticlesCommand(
            @SuppressWarnings("NullableProblems") @Nullable Account account,
            @NonNull String query,
            @IntRange(from = 1) int page,
            int itemsPerPage) {
        super(account, query, page, itemsPerPage);
    }

    @SuppressWarnings("unused")
    public SearchArticlesCommand(Parcel in) {
        super(in);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uri, @NonNull Request.Builder request)
            throws JSONException {
        // Assigned back from the builder; the encoded path is added as is, so it must already be a
        // valid path.
        uri = uri.appendEncodedPath("CMSContent/api/v1/search/contents");
        setRequestParameters(uri);
        // Runs after the query parameters, so any parameter it adds follows them.
        setLuceneSearchProviderIfEnabled(uri);
        String url = uri.build().toString();
        new StringBuilder().append("Request [GET]: ").append(url);
        request.url(url);
    }

    /**
     * Returns the count from the last list parsed, so the result depends on key order. On page 1 a
     * non-null DefaultContent marks the result as default, and its count replaces any earlier
     * Content count. On other pages, or when DefaultContent is null, it is skipped, and the result
     * is still marked default if no entries had been counted by then. Example: page 2 with Content
     * holding 4 items, then DefaultContent, returns 4 and leaves the default flag unchanged.
     */
    @Override
    public int parseFeed(
            @NonNull JsonReader reader,
            @NonNull SimpleDateFormat dateFormat,
            @NonNull FeedPage<Article> out) throws IOException, JSONException {
        int entriesCount = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Content":
                    // A null Content must be consumed with skipValue, since beginObject would
                    // throw on it.
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            switch (reader.nextName()) {
                                case "Items":
                                    entriesCount = parseEntries(reader, dateFormat, out);
                                    break;
                                default:
                                    reader.skipValue();
                                    break;
                            }
                        }
                        reader.endObject();
                    }
                    break;
                case "DefaultContent":
                    if (getPage() == 1 && reader.peek() != JsonToken.NULL) {
                        setDefault(true);
                        entriesCount = parseEntries(reader, dateFormat, out);
                    } else {
                        if (entriesCount == 0) {
                            setDefault(true);
                        }
                        reader.skipValue();
                    }
                    break;
                case "QueryOverride":
                    // Holds the server's rewritten query until onFeed copies it into the result
                    // bundle.
                    setCorrectedQueryText(ContentUtils.optString(reader, null));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return entriesCount;
    }

    @Override
    public Article onReadEntry(@NonNull JsonReader reader, @NonNull SimpleDateFormat dateFormat, int which)
            throws JSONException, IOException {
        // Delegates to ArticleReader with the shared HtmlTagsCleaner and the entry index.
        return ArticleReader.readArticle(reader, HtmlTagsCleaner.INSTANCE, which);
    }

    @Override
    public boolean allowSkippedUser() {
        return true;
    }
}
