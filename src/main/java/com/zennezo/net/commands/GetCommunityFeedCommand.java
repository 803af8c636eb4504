/*
 * Base class for paged community feed requests. It validates the page and page size, adds them to
 * the request URI, and parses a JSON response into a FeedPage. onProcessHttpResponse opens a
 * JsonReader and gets an empty page from onCreateFeed. parseFeed then walks the body, by default a
 * top-level array handled by parseEntries. The filled page goes to the subclass through onFeed and
 * is then flagged complete or not. Subclasses supply onReadEntry and onFeed, and may override
 * parseFeed when the entries are wrapped in an object.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.net.Status;
import com.zennezo.utils.IOUtils;
import com.qualalia.view.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public abstract class GetCommunityFeedCommand<T extends Parcelable> extends CommunityJSONServiceCommand {

    public static final int ITEMS_PER_PAGE = 20;
    public static final int MIN_PAGE_NUMBER = 1;
    /**
     * Sentinel page that asks for everything: no paging parameters are sent, the feed is labelled
     * page 1, and it is never flagged complete.
     */
    public static final int ALL_PAGES = Integer.MAX_VALUE;

    public final int page;
    public final int itemsPerPage;

    public SimpleDateFormat dateFormatter;

    /**
     * A page below 1 throws IllegalArgumentException; a page size of zero or less falls back to
     * ITEMS_PER_PAGE, so 0 becomes 20.
     */
    public GetCommunityFeedCommand(@Nullable Account account, @IntRange(from = MIN_PAGE_NUMBER) int page, int itemsPerPage) {
        super(account);
        if (page < 1) {
            throw new IllegalArgumentException("Page number must be bigger then 0 but was <" + page + ">");
        }
        this.page = page;
        this.itemsPerPage = itemsPerPage > 0 ? itemsPerPage : ITEMS_PER_PAGE;
    }

    @NonNull
    public SimpleDateFormat getDateFormatter() {
        if (dateFormatter == null) {
            dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        }
        return dateFormatter;
    }

    @Override
    public void onProcessHttpResponse(int responseCode,
                                      @NonNull Response response,
                                      @NonNull ResponseBody responseBody,
                                      @NonNull Bundle result)
            throws JSONException, IOException {
        SimpleDateFormat formatter = getDateFormatter();
        JsonReader jsr = null;
        // Only IllegalStateException from a wrongly shaped body and AssertionError become an ERROR
        // status of 500; JSONException and IOException still reach the caller, and the reader is
        // closed in every case.
        try {
            jsr = JSONServiceCommand.getJsonReader(responseBody);
            FeedPage<T> feed = onCreateFeed();
            feed.setPage(page == ALL_PAGES ? MIN_PAGE_NUMBER : page);
            int rc = parseFeed(jsr, formatter, feed);
            onFeed(feed, responseCode, result);
            // A single page that was read in full
            boolean complete = page != ALL_PAGES && rc >= itemsPerPage;
            // With 20 per page, 20 array elements read gives true and 19 gives false; rc also
            // counts elements for which onReadEntry returned null.
            feed.setComplete(complete);
        } catch (IllegalStateException | AssertionError e) {
            logException("Unable to parse community response", e);
            Status.ERROR.setStatus(result, 500);
        } finally {
            IOUtils.closeQuietly(jsr);
        }
    }

    @NonNull
    public FeedPage<T> onCreateFeed() {
        return new FeedPage<>();
    }

    public int parseFeed(@NonNull JsonReader reader,
                         @NonNull SimpleDateFormat formatter,
                         @NonNull FeedPage<T> feedPage) throws IOException, JSONException {
        return parseEntries(reader, formatter, feedPage);
    }

    public void processAuthorRole(T entry) {
        // empty
    }

    public abstract T onReadEntry(@NonNull JsonReader reader,
                                  @NonNull SimpleDateFormat formatter,
                                  int position)
            throws JSONException, IOException;

    public abstract void onFeed(@NonNull FeedPage<T> feed,
                                int responseCode,
                                @NonNull Bundle result);

    /**
     * For ALL_PAGES neither pageNumber nor pageSize is added.
     */
    public void setPageParameters(Uri.Builder uriBuilder) {
        int page = getPage();
        if (page != ALL_PAGES) {
            uriBuilder.appendQueryParameter("pageNumber", String.valueOf(page));
            uriBuilder.appendQueryParameter("pageSize", String.valueOf(getItemsPerPage()));
        }
    }

    /**
     * Needs the reader at a JSON array and consumes it whole. Each entry gets an index across
     * pages: page 3 with 20 per page gives 40, 41 and so on. Null entries are skipped but still
     * advance the position, so the return value is the number of elements read.
     */
    public final int parseEntries(@NonNull JsonReader reader,
                                  @NonNull SimpleDateFormat formatter,
                                  @NonNull FeedPage<T> feedPage) throws IOException, JSONException {
        int position = 0;
        reader.beginArray();
        while (reader.hasNext()) {
            int index = (getPage() - 1) * getItemsPerPage() + position;
            T entry = onReadEntry(reader, formatter, index);
            if (entry != null) {
                processAuthorRole(entry);
                feedPage.add(entry);
            }
            ++position;
        }
        reader.endArray();
        return position;
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public int getPage() {
        return page;
    }

    @Override
    public int getURLBaseId() {
        return R.string.wte_service_https_url_zennezo_services;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(page);
        dest.writeInt(itemsPerPage);
    }

    /**
     * Reads in the order writeToParcel wrote and applies the same page check and size fallback as
     * the other constructor.
     */
    public GetCommunityFeedCommand(Parcel source) {
        super(source);
        int page = source.readInt();
        int itemsPerPage = source.readInt();
        if (page < 1) {
            throw new IllegalArgumentException("Page number must be bigger then 0 but was <" + page + ">");
        }
        this.page = page;
        this.itemsPerPage = itemsPerPage > 0 ? itemsPerPage : ITEMS_PER_PAGE;
    }
}
