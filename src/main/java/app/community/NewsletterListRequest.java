/*
 * Fetches the account's newsletter subscriptions from the community API and returns them as a list
 * of Report objects. buildUrl points the request at the newsletter endpoint and sets no method, so
 * OkHttp sends a GET. processJsonResponse reads the body as a JSON array and parses each element
 * into a Report. It stores the list under EXTRA_ITEMS with a SUCCESS status. A parse failure
 * signalled by IllegalStateException or AssertionError is logged and reported as ERROR 500
 * instead.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

import app.bridge.status.ResultStatus;
import app.feed.model.Report;
import com.zennezo.utils.CommonUtils;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class NewsletterListRequest extends AccountCommand {

    public static final String EXTRA_ITEMS = NewsletterListRequest.class.getName() + ".ITEMS";
    public static final Parcelable.Creator<NewsletterListRequest> CREATOR =
            new ParcelCreator(14);

    @Override
    public final void processJsonResponse(int statusCode, Response request, ResponseBody response, Bundle result) throws IOException {
        JsonReader reader = null;
        try {
            reader = JsonCommand.openJsonReader(response);
            ArrayList<Report> items = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                Report item = ResponseParsers.readGroupSubscription(reader);
                // Elements the parser turns into null are dropped, so the list can be shorter than
                // the JSON array.
                if (item != null) {
                    items.add(item);
                }
            }
            reader.endArray();
            result.putParcelableArrayList(EXTRA_ITEMS, items);
            ResultStatus.SUCCESS.writeToBundle(statusCode, result);
        } catch (IllegalStateException | AssertionError e) {
            logFailure("Unable to parse community response", e);
            ResultStatus.ERROR.writeToBundle(500, result);
        } finally {
            // Runs on success, on a handled parse failure and when an exception propagates, so the
            // reader is always released.
            CommonUtils.closeQuietly(reader);
        }
    }

    @Override
    public final void buildUrl(Uri.Builder uriBuilder, Request.Builder requestBuilder) {
        uriBuilder.appendEncodedPath("Community/api/v1/newsletter");
        requestBuilder.url(uriBuilder.toString());
    }

    @Override
    public final boolean isArchivable() {
        return false;
    }

    @SuppressWarnings("WeakerAccess")
    public NewsletterListRequest(Account account) {
        super(account);
    }

    public NewsletterListRequest(Parcel in) {
        super(in);
    }
}
