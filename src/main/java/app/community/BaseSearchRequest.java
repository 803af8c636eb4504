/*
 * Shared base for paged community search requests. It adds the query text and the spell-correction
 * switch to the URL, and it carries two per-response outputs, usingDefaultResult and
 * correctedQuery, that subclass parsing may set. processJsonResponse clears both before handing
 * the response to the superclass. deliverResult then copies them, with the feed page, into the
 * result bundle under the SEARCH_EXTRA keys.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.IOException;

import app.bridge.status.ResultStatus;
import app.feed.model.FeedPage;
import okhttp3.Response;
import okhttp3.ResponseBody;

abstract public class BaseSearchRequest extends PagedCommand {
    public static final String SEARCH_EXTRA_FEED = BaseSearchRequest.class.getName() + ".EXTRA_FEED";
    public static final String SEARCH_EXTRA_IS_DEFAULT = BaseSearchRequest.class.getName() + ".IS_DEFAULT";
    public static final String SEARCH_EXTRA_CORRECTED_QUERY = BaseSearchRequest.class.getName() + ".CORRECTED_QUERY_TEXT";
    /**
     * When false, appendQueryParams adds forceQuery=true. It defaults to true and is written to
     * the parcel.
     */
    public boolean spellCorrection = true;
    /**
     * This field and correctedQuery are per-response outputs that are not written to the parcel,
     * so a restored request starts with false and null.
     */
    public boolean usingDefaultResult;
    public String correctedQuery;
    public final String query;

    public BaseSearchRequest(
            @Nullable Account account,
            @NonNull String query,
            int pageNumber,
            int pageSize) {
        super(account, pageNumber, pageSize);
        this.query = query;
    }

    @WorkerThread
    @Override
    public final void processJsonResponse(int requestId, @NonNull Response request, @NonNull ResponseBody response, @NonNull Bundle result) throws IOException {
        // Reset first so that a second run of the same instance cannot report the previous
        // response's default-result flag or corrected query.
        this.usingDefaultResult = false;
        this.correctedQuery = null;
        super.processJsonResponse(requestId, request, response, result);
    }

    @Override
    public final void deliverResult(@NonNull FeedPage feed, int requestId, @NonNull Bundle result) {
        result.putBoolean(SEARCH_EXTRA_IS_DEFAULT, this.usingDefaultResult);
        result.putString(SEARCH_EXTRA_CORRECTED_QUERY, this.correctedQuery);
        result.putParcelable(SEARCH_EXTRA_FEED, feed);
        ResultStatus.SUCCESS.writeToBundle(requestId, result);
    }

    public final void appendQueryParams(@NonNull Uri.Builder ub) {
        ub.appendQueryParameter("q", this.query);
        super.appendPagingParams(ub);
        // Example: query "cat" with spellCorrection off gives q=cat, then the paging parameters,
        // then forceQuery=true.
        if (!this.spellCorrection) {
            ub.appendQueryParameter("forceQuery", Boolean.TRUE.toString());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.query);
        // writeBoolean stores an int 1 or 0, which the parcel constructor reads back with
        // readInt() != 0. The fields must be read back in this same order.
        dest.writeBoolean(this.spellCorrection);
    }

    public BaseSearchRequest(@NonNull Parcel parcel) {
        super(parcel);
        this.query = parcel.readString();
        this.spellCorrection = parcel.readInt() != 0;
    }

}
