/*
 * Loads a native article for one baby screen id and rewrites the article's content links around
 * that id. Its request URI comes from CalendarUtils.getPeriodLabel for the id, or from the caller.
 * Before the article reaches the superclass, every content entry gets a name and url that point to
 * IntentActions.BASE_URI, carrying the id and the entry's priority. buildResult turns an error
 * with no status code into 408. The id is parcelled after the superclass state and is kept by
 * createForUrl, equals and hashCode.
 */
package app.community;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import app.ads2.ContentEntry;
import app.ads2.PageState;
import app.bridge.status.ResultStatus;
import app.consent.util.IntentActions;

import com.zennezo.utils.CalendarUtils;

import content.articles.Article;

import java.io.IOException;
import java.util.Objects;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class BabyScreenCommand extends NativeArticleLoader {

    public static final Parcelable.Creator<BabyScreenCommand> CREATOR
            = new ParcelCreator(3);

    public final int babyScreenId;

    /**
     * Builds the URI string from the id and context, then uses the same path as the explicit-URI
     * constructor.
     */
    public BabyScreenCommand(Context context, int babyScreenId) {
        this(babyScreenId, CalendarUtils.getPeriodLabel(babyScreenId, context));
    }

    public BabyScreenCommand(int babyScreenId, String uri) {
        super(new LoggingCommand(uri));
        this.babyScreenId = babyScreenId;
    }

    /**
     * The superclass state is read first and the id last, which is the order writeToParcel writes
     * them in; changing one side alone would misread the parcel.
     */
    public BabyScreenCommand(Parcel in) {
        super(in);
        this.babyScreenId = in.readInt();
    }

    @Override
    public boolean isOnline(Context context) {
        // Reports online for any context, without checking it.
        return true;
    }

    @Override
    public void processJsonResponse(int requestId, Response request, ResponseBody response, Bundle outData) throws IOException {
        Response redirect = request.priorResponse();
        if (redirect != null) {
            ResponseBody redirectResponse = redirect.body();
        }
        super.processJsonResponse(requestId, request, response, outData);
    }

    @Override
    public void deliverResult(Article result, int requestId, Bundle outData) {
        // A null article, or one with no settings or no itemsById, is passed on unchanged.
        if (result != null) {
            PageState pageState = result.settings;
            if (pageState != null) {
                SparseArray<ContentEntry> items = pageState.itemsById;
                if (items != null) {
                    for (int i = 0, m = items.size(); i < m; ++i) {
                        ContentEntry entry = items.valueAt(i);
                        int order = entry.priority;
                        // Both name and url are overwritten with the same string. For example,
                        // babyScreenId 12 and priority 3 give BASE_URI with
                        // ?babyScreenId=12&order=3.
                        entry.name = entry.url = IntentActions.BASE_URI
                                .buildUpon()
                                .appendQueryParameter("babyScreenId", String.valueOf(babyScreenId))
                                .appendQueryParameter("order", String.valueOf(order))
                                .build()
                                .toString();
                    }
                }
            }
        }
        // The superclass is called only after the rewrite, so it receives the rewritten entries.
        super.deliverResult(result, requestId, outData);
    }

    @Override
    public NativeArticleLoader createForUrl(String uri) {
        // A loader made for another URL keeps this screen id, so equals still tells loaders for
        // different screens apart.
        return new BabyScreenCommand(babyScreenId, uri);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Two commands are equal only if the superclass state and the id both match; hashCode
        // combines the same two values.
        if (!super.equals(o)) return false;
        BabyScreenCommand that = (BabyScreenCommand) o;
        return babyScreenId == that.babyScreenId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), babyScreenId);
    }

    @Override
    public Bundle buildResult() {
        Bundle bundle = super.buildResult();
        ResultStatus status = ResultStatus.fromBundle(bundle);
        // an error without a status code is reported as a timeout
        if (status == ResultStatus.ERROR && bundle.getInt(ResultStatus.STATUS_CODE_KEY) == 0) {
            // For example, ERROR with code 0 becomes ERROR with 408, while ERROR with 500, or any
            // non-error status, stays as it is.
            ResultStatus.ERROR.writeToBundle(408, bundle);
        }
        return bundle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: superclass state first, then the id.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.babyScreenId);
    }
}
