/*
 * Common base for commands that fetch one page of a JSON list. Subclasses supply the URL, item
 * class, per-item parser and result delivery. processJsonResponse opens the body, creates a
 * FeedPage, calls parseResponse (by default parseList over a top-level array), calls
 * deliverResult, and then sets hasMore. A page number of Integer.MAX_VALUE means unpaged: no
 * paging query parameters, the page is recorded as 1, item indexes start at 0 and hasMore is
 * false.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import app.bridge.status.ResultStatus;
import app.feed.model.FeedPage;

import com.zennezo.utils.CommonUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 *  Base class for commands with paging
 */
public abstract class PagedCommand extends AccountCommand {

    /**
     * Always at least 1, enforced in both constructors. Integer.MAX_VALUE marks an unpaged
     * request.
     */
    public final int pageNumber;
    public final int pageSize;

    /**
     * Created lazily on the first response and reused after that. The pattern expects ISO-like
     * timestamps with a numeric zone offset such as +0000, parsed in the US locale.
     */
    public SimpleDateFormat dateFormat;

    public PagedCommand(Account account, int pageNumber, int pageSize) {
        super(account);

        if ( pageNumber < 1 ) {
            throw new IllegalArgumentException("Page number must be bigger then 0 but was <" + pageNumber + ">");
        }

        this.pageNumber = pageNumber;
        // Non-positive sizes fall back to 20, e.g. 0 or -5 become 20.
        this.pageSize = pageSize > 0 ? pageSize : 20;
    }

    public PagedCommand(Parcel in) {
        super(in);
        // Reads pageNumber then pageSize, the order writeToParcel writes them after the superclass
        // state. The same validation and default are applied.
        final int pageNumber = in.readInt();
        final int pageSize = in.readInt();

        if ( pageNumber < 1 ) {
            throw new IllegalArgumentException("Page number must be bigger then 0 but was <" + pageNumber + ">");
        }

        this.pageNumber = pageNumber;
        this.pageSize = pageSize > 0 ? pageSize : 20;
    }

    @Override
    public final int getUrlResId() {
        return 2132019516;
    }

    public abstract Class getResponseClass();

    @Override
    public void processJsonResponse(
            final int versionCode,
            @NonNull final Response request,
            @NonNull final ResponseBody response,
            @NonNull final Bundle result) throws IOException {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        }

        SimpleDateFormat dateFormat = this.dateFormat;
        final int pageNumber = this.pageNumber;
        final int pageSize = this.pageSize;

        JsonReader reader = null;
        try {
            reader = JsonCommand.openJsonReader(response);
            FeedPage feedPage = createFeedPage();

            int pn = pageNumber;
            if (pn == Integer.MAX_VALUE) {
                pn = 1;
            }
            feedPage.pageNumber = pn;

            final int count = parseResponse(reader, dateFormat, feedPage);
            deliverResult(feedPage, versionCode, result);
            // count is the number of array elements read, including null items. For example,
            // pageSize 20 with 20 elements gives true and 7 elements gives false. This is set
            // after deliverResult has already run.
            feedPage.hasMore = pageNumber != Integer.MAX_VALUE && count >= pageSize;
        } catch (IllegalStateException | AssertionError exc) {
            logFailure("Unable to parse community response", exc);
            ResultStatus.ERROR.writeToBundle(500, result);
        } finally {
            // The reader is closed on every path, including parse failures.
            CommonUtils.closeQuietly(reader);
        }
    }

    public FeedPage createFeedPage() {
        return new FeedPage(getResponseClass());
    }

    /**
     * @param feedPage -- feed page
     * @param versionCode -- result version code
     * @param result -- result bundle
     */
    public abstract void deliverResult(final FeedPage feedPage, int versionCode, @NonNull final Bundle result);

    /**
     * Parsing response
     * @param reader -- Json reader
     * @param dateFormat -- date format
     * @return -- total items in the list
     * @throws IOException
     */
    public int parseResponse(
            JsonReader reader,
            SimpleDateFormat dateFormat,
            FeedPage feedPage) throws IOException {
        // Default expects the body to be a top-level JSON array of items.
        return parseList(reader, dateFormat, feedPage);
    }

    /**
     * Parsing items one by one
     * @param reader -- Json reader
     * @param dateFormat -- date format
     * @param index -- position of the item across all pages
     * @return -- collected item
     * @throws IOException -- in case of IO error
     */
    public abstract Parcelable parseItem(
            JsonReader reader,
            SimpleDateFormat dateFormat,
            int index) throws IOException;

    /**
     * On item has been parsed, before it is added to the list
     * @param parcelable
     */
    public void onItemParsed(Parcelable parcelable) {

    }

    public final int parseList(
            JsonReader reader,
            SimpleDateFormat dateFormat,
            FeedPage feedPage) throws IOException {
        final int pageSize = this.pageSize;
        final int pageNumber = this.pageNumber;
        int i = 0;
        reader.beginArray();
        while (reader.hasNext()) {
            Parcelable item = parseItem(reader, dateFormat,
                    (pageNumber == Integer.MAX_VALUE ? 0 : (pageNumber - 1) * pageSize) + i);
            // Null items are dropped from the page but still counted by i.
            if ( item != null ) {
                onItemParsed(item);
                feedPage.addItem(item);
            }
            ++i;
        }
        reader.endArray();

        return i;
    }

    public final void appendPagingParams(Uri.Builder uriBuilder) {
        // Unpaged requests send neither parameter, leaving paging to the server default.
        if ( pageNumber != Integer.MAX_VALUE ) {
            uriBuilder.appendQueryParameter("pageNumber", String.valueOf(pageNumber));
            uriBuilder.appendQueryParameter("pageSize", String.valueOf(pageSize));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(pageNumber);
        dest.writeInt(pageSize);
    }

}
