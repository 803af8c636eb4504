/*
 * Searches content articles for a keyword and turns each hit into an Article. buildUrl adds the
 * search path and the inherited query parameters. parseResponse walks the top-level object: it
 * records a corrected query, takes DefaultContent on the first page, and takes the Items list
 * inside Content. The inherited parseList hands each list element to parseItem, which returns null
 * for an item that lacks a title or a URL.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;

import app.ads2.Article;
import app.feed.model.FeedPage;
import app.sync2.ProviderUtils;

import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ParcelWebUriUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import okhttp3.Request;

/**
 * Delivers a list of content items matching the given key word.
 */
public final class SearchContentCommand extends BaseSearchRequest {

    public SearchContentCommand(Account account, String key, int page, int requestKey) {
        super(account, key, page, requestKey);
    }

    public SearchContentCommand(Parcel in) {
        super(in);
    }

    @Override
    public final void buildUrl(@NonNull Uri.Builder uri, @NonNull Request.Builder builder) {
        uri.appendEncodedPath("CMSContent/api/v1/search/contents");
        appendQueryParams(uri);
        builder.url(uri.build().toString());
    }

    @Override
    public final boolean isArchivable() {
        return true;
    }

    @Override
    public final Class<Article> getResponseClass() {
        return Article.class;
    }

    @Override
    public final int parseResponse(
            @NonNull JsonReader reader,
            @NonNull SimpleDateFormat formatter,
            @NonNull FeedPage feedPage) throws IOException {
        int itemCount = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            // Keys are handled in the order the server sends them, so itemCount holds the count
            // from whichever list was parsed last.
            switch (reader.nextName()) {
            case "QueryOverride":
                correctedQuery = ProviderUtils.readString(reader, null);
                break;
            case "DefaultContent":
                // Default content is used only on page 1. Example: on page 2 a present
                // DefaultContent is skipped.
                if (pageNumber == 1 && reader.peek() != JsonToken.NULL) {
                    usingDefaultResult = true;
                    itemCount = parseList(reader, formatter, feedPage);
                } else {
                    // usingDefaultResult is set when DefaultContent is skipped before any items
                    // were counted, and a later Content list does not clear it.
                    if (itemCount == 0) {
                        // No items parsed so far
                        usingDefaultResult = true;
                    }
                    reader.skipValue();
                }
                break;
            case "Content":
                // A null Content value is consumed with skipValue so the reader moves on to the
                // next key.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        final String element = reader.nextName();
                        switch (element) {
                        case "Items":
                            itemCount = parseList(reader, formatter, feedPage);
                            break;
                        default:
                            reader.skipValue();
                            break;
                        }
                    }
                    reader.endObject();
                }
                break;
            default:
                reader.skipValue();
                break;
            }
        }
        reader.endObject();
        // Returns the count from the last parseList call, or 0 when no list was parsed.
        return itemCount;
    }

    @Override
    public final Parcelable parseItem(
            @NonNull JsonReader reader,
            @NonNull SimpleDateFormat formatter,
            int sequence) throws IOException {
        String title = null;
        // Starts as "" so an item without a Description key still gets a non-null subtitle.
        String description = "";
        String itemUrl = null;
        String category = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
            case "Title":
                title = ProviderUtils.readString(reader, null);
                // HTML images are stripped only from non-empty text.
                if (!TextUtils.isEmpty(title)) {
                    title = CommonUtils.stripHtmlImages(title.toString());
                }
                break;
            case "Description":
                description = ProviderUtils.readString(reader, "");
                if (!TextUtils.isEmpty(description)) {
                    description = CommonUtils.stripHtmlImages(description.toString());
                }
                break;
            case "Url": {
                final String url = ProviderUtils.readString(reader, null);
                itemUrl = ParcelWebUriUtils.normalizeUrl(url);
                break;
            }
            case "ContentType":
                category = ProviderUtils.readString(reader, null);
                break;
            default:
                reader.skipValue();
                break;
            }
        }
        reader.endObject();
        Article result = null;
        // Both title and URL are required. Example: an item with a title but a null Url returns
        // null instead of an Article.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(itemUrl)) {
            result = new Article();
            result.category = category;
            result.title = title;
            result.subtitle = description;
            result.link = itemUrl;
            // sequence records the item's position as passed in by the caller.
            result.sequence = sequence;
        }
        return result;
    }

    public static final Parcelable.Creator<SearchContentCommand> CREATOR  = new CommandParcelCreator2(2);
}
