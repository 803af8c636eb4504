/*
 * Builds a POST to the community newsletter endpoint that subscribes or unsubscribes the account
 * for one group. The group id, group type name and target state come from the Report passed in.
 * The consent snapshot is attached only when subscribing. Any response that reaches
 * processJsonResponse is reported as SUCCESS with its status code, and the body is not read. Both
 * fields travel through the parcel, after the superclass data.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.status.ResultStatus;
import app.consent2.CommonUtils;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import app.feed.model.Report;
import app.log.CrashLog;
import com.zennezo.utils.ParcelWebUriUtils;
import consent.webview.BootstrapHelper;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Subscribes the user to or unsubscribes from the email newsletter of a group.
 */
public final class NewsletterSubscribeCommand extends AccountCommand {

    /**
     * Target of the change: label supplies GroupId, type supplies GroupType, and enabled is the
     * requested subscription state.
     */
    public final Report subscription;
    /**
     * Optional consents sent with a subscribe request. This field is not final, so it can be set
     * after construction.
     */
    public ConsentSnapshot consents;

    public static final Parcelable.Creator<NewsletterSubscribeCommand> CREATOR;

    static {
        CREATOR = new CommandParcelCreator(4);
    }

    public NewsletterSubscribeCommand(Account account, Report subscription) {
        super(account);
        this.subscription = subscription;
    }

    public NewsletterSubscribeCommand(Parcel in) {
        super(in);
        // Reads subscription, then consents, the same order writeToParcel writes them. Either
        // value may be null.
        subscription = ParcelWebUriUtils.readNullableParcelable(in, Report.class.getClassLoader(), Report.class);
        consents = ParcelWebUriUtils.readNullableParcelable(in, ConsentSnapshot.class.getClassLoader(), ConsentSnapshot.class);
    }

    @Override
    public final void processJsonResponse(int statusCode, Response request, ResponseBody response, Bundle result) {
        ResultStatus.SUCCESS.writeToBundle(statusCode, result);
    }

    @Override
    public final void buildUrl(Uri.Builder uriBuilder, Request.Builder requestBuilder) throws JSONException {
        uriBuilder.appendEncodedPath("Community/api/v1/newsletter");
        String url = uriBuilder.toString();
        requestBuilder.url(url);

        JSONObject body = new JSONObject();
        Report subscription = this.subscription;
        body.put("GroupId", subscription.label);
        body.put("GroupType", CommonUtils.groupTypeName(subscription.type));
        // true subscribes and false unsubscribes. The same flag decides below whether consents are
        // sent.
        body.put("IsSubscribed", subscription.enabled);

        ConsentSnapshot consents = null;
        // Consents go only with a subscribe. An unsubscribe sends none, even when this.consents is
        // set.
        if (subscription.enabled) {
            consents = this.consents;
        }

        if (consents != null) {
            JSONArray consentsJson = new JSONArray();
            BootstrapHelper.putConsents(consents, consentsJson);
            // An empty consent array is left out of the body rather than sent as [].
            if (consentsJson.length() > 0) {
                body.put("Consents", consentsJson);
            }
        }

        // The JSON body is posted with the JSON media type. Because post is called after url, the
        // request is a POST to the newsletter URL.
        RequestBody requestBody = RequestBody.create(body.toString(), JsonCommand.JSON_TYPE);
        requestBuilder.post(requestBody);
    }

    @Override
    public final boolean isArchivable() {
        return false;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, subscription, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, consents, flags);
    }
}
