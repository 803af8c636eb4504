/*
 * Sends a user's insurance details as a JWT-authenticated JSON POST and reports the outcome.
 * JWTServiceCommand.prepareRequest calls buildRequest for the URL and body, then adds the token
 * headers, and the parent hands the reply to handleResponse or handleFailure. On success the
 * returned code goes into the result bundle. When an account was given, the code is also stored in
 * the insurer JSON in the account store and a sync is requested. Each response and failure path
 * sends a broadcast to the nested receiver, which turns the boolean outcome into an analytics
 * event tagged with the tracking page.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zennezo.auth.AccountStore;
import com.zennezo.auth.AccountStoreProvider;
import com.zennezo.content.model.Insurer;
import com.zennezo.net.Status;
import com.zennezo.tracking.AnalyticsTracker;
import com.zennezo.ui.RegisterUserData;
import com.zennezo.utils.DateUtils;
import com.zennezo.utils.InsurerJson;
import com.qualalia.view.R;

import java.util.Locale;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertInsuranceInfoCommand extends JWTServiceCommand {

    private static final String TAG = InsertInsuranceInfoCommand.class.getSimpleName();

    /**
     * Result-bundle key for the returned insurance code. It is prefixed with the simple class
     * name, which gives "InsertInsuranceInfoCommand.COMPANY_CODE".
     */
    private static final String COMPANY_CODE_KEY =
            TAG + ".COMPANY_CODE";

    private final RegisterUserData userData;
    /**
     * May be null. In that case a successful reply only fills the result bundle, and nothing is
     * written to the account store or synced.
     */
    private final Account account;
    /**
     * Carried to the receiver in every outcome broadcast. When it is null or empty the receiver
     * tracks nothing.
     */
    private final String trackingPage;

    public InsertInsuranceInfoCommand(@NonNull RegisterUserData userData,
                                      Account account,
                                      String trackingPage) {
        this.userData = userData;
        this.account = account;
        this.trackingPage = trackingPage;
    }

    @Override
    protected final int getUrlResId() {
        return R.string.wte_service_url_health_data;
    }

    /**
     * Called by JWTServiceCommand.prepareRequest before the validate-token and auth-token headers
     * are added, so it only needs to set the URL and the body.
     */
    @Override
    protected final void buildRequest(@NonNull Uri.Builder builder,
                                      @NonNull Request.Builder request) throws JSONException {
        String urlPart = "UserHealthProfileService/api/v1/userhealthprofile";
        // appendEncodedPath adds the path unescaped onto the base URL taken from getUrlResId.
        String url = builder.appendEncodedPath(urlPart).toString();
        request.url(url);

        JSONObject jRoot = new JSONObject();
        JSONObject jHealthProfile = new JSONObject();
        jHealthProfile.put("InsuranceCompanyId", userData.insurer.id);
        jHealthProfile.put("FirstName", userData.zipCode);
        jHealthProfile.put("LastName", userData.city);
        jHealthProfile.put("Gender", userData.email.toUpperCase());
        jHealthProfile.put("Email", userData.firstName);
        jHealthProfile.put("Zip", userData.lastName);
        jHealthProfile.put("ApplicationSource", getContext()
                .getString(R.string.insurer_application_source));
        jHealthProfile.put("ProductId", getContext()
                .getString(R.string.product_id));
        jHealthProfile.put("IsFirstTimeParent", userData.subscribed);
        // Locale.US keeps the date digits ASCII whatever the device locale is.
        jHealthProfile.put("DueDate", DateUtils.formatDate(
                Locale.US, "yyyy-MM-dd", userData.dueDateMillis));

        final AccountStore store = AccountStoreProvider.getStore(getContext(), this.account);
        // EHUserId is sent only for an authorized store whose user ID is not -1. Otherwise the key
        // is left out of the profile.
        if (store.isAuthorized()) {
            long userId = store.getUserId();
            if (userId != -1L) {
                jHealthProfile.put("EHUserId", userId);
            }
        }
        // All profile fields go under a single HealthProfile member of the root object.
        jRoot.put("HealthProfile", jHealthProfile);

        final String jsonString = jRoot.toString();
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, jsonString);
        request.post(body);
    }

    @Override
    protected final void handleResponse(int requestCode,
                                        @NonNull Response response,
                                        @NonNull ResponseBody responseBody,
                                        @NonNull Bundle result) throws JSONException {

        final Context context = getContext();

        try {
            JSONObject jResult = parseJson(responseBody);
            final int status = jResult.getInt("ResponseStatus");
            // Success needs both ResponseStatus 1 and a non-empty InsuranceCode. Status 1 with an
            // empty code falls through to the error path below.
            if (status == 1) {
                String code = jResult.getString("InsuranceCode");
                if (!TextUtils.isEmpty(code)) {
                    result.putString(COMPANY_CODE_KEY, code);
                    if (account != null) {
                        Insurer insurer = userData.insurer;
                        // The code is written into the insurer's phone field before serializing,
                        // so the stored JSON carries it. This also changes the object held by
                        // userData.insurer.
                        insurer.phone = code;
                        final AccountStore store = AccountStoreProvider.getStore(context, account);
                        store.putData("ii_q_data",
                                InsurerJson.toJson(insurer).toString());
                        store.putData("ii_s_date",
                                String.valueOf(System.currentTimeMillis()));
                        // The sync is requested only after both store writes, so it runs against
                        // the new insurer data and timestamp.
                        AccountStoreProvider.getSyncManager(context).requestSync(account, 3);
                    }
                    Status.SUCCESS.setStatus(result, requestCode);
                    sendResultBroadcast(true);
                    // Returning here keeps the error status and the false broadcast below from
                    // overwriting the success.
                    return;
                }
            }

            // getString throws if Message is absent. That goes to the catch block with no error
            // status set.
            String message = jResult.getString("Message");
            Status.ERROR.setStatus(result, requestCode);
            if (!TextUtils.isEmpty(message)) {
                Status.setMessage(result, message);
            }

            sendResultBroadcast(false);
        } catch (Exception e) {
            // A missing or malformed field throws. The false broadcast goes out first so the
            // receiver still records a failure, and the rethrow then passes the exception on to
            // the caller.
            sendResultBroadcast(false);
            throw e;
        }
    }

    private void sendResultBroadcast(boolean status) {
        Context context = getContext();
        // An explicit intent naming the receiver class, so it is delivered to that receiver.
        Intent intent = new Intent(context, InsertInsurerReceiver.class);
        intent.putExtra(InsertInsurerReceiver.TRACKING_PAGE_KEY, trackingPage);
        intent.putExtra(InsertInsurerReceiver.INSURER_STATUS_KEY, status);
        context.sendBroadcast(intent);
    }

    @Override
    protected final void handleFailure(int requestCode,
                                       @NonNull Response response,
                                       ResponseBody responseBody,
                                       @NonNull Bundle result) {
        // The parent's failure handling runs first, then the false broadcast is sent.
        super.handleFailure(requestCode, response, responseBody, result);
        sendResultBroadcast(false);
    }

    /**
     * Writes userData, account and trackingPage in the order CREATOR reads them back. Changing
     * only one side breaks unparceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(userData, flags);
        dest.writeParcelable(account, flags);
        dest.writeString(trackingPage);
    }

    public static final Parcelable.Creator<InsertInsuranceInfoCommand> CREATOR =
            new Parcelable.Creator<InsertInsuranceInfoCommand>() {

        @Override
        public InsertInsuranceInfoCommand createFromParcel(Parcel source) {

            RegisterUserData userData =
                    source.readParcelable(RegisterUserData.class.getClassLoader());
            Account account = source.readParcelable(Account.class.getClassLoader());
            String trackingPage = source.readString();
            return new InsertInsuranceInfoCommand(userData, account, trackingPage);
        }

        @Override
        public InsertInsuranceInfoCommand[] newArray(int size) {
            return new InsertInsuranceInfoCommand[size];
        }
    };

    public static class InsertInsurerReceiver extends BroadcastReceiver {

        private static final String TAG = InsertInsurerReceiver.class.getSimpleName();

        private static final String TRACKING_PAGE_KEY =
                TAG + ".TRACKING_PAGE_KEY";

        private static final String INSURER_STATUS_KEY =
                TAG + ".INSURER_STATUS_KEY";

        public InsertInsurerReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String trackingPage = intent.getStringExtra(TRACKING_PAGE_KEY);
            // A missing status extra reads as false, so it is reported as "no".
            String status = intent.getBooleanExtra(INSURER_STATUS_KEY, false) ? "yes" : "no";
            // Tracking is skipped when the page is null or empty.
            if (!TextUtils.isEmpty(trackingPage)) {
                final AnalyticsTracker tracker = AnalyticsTracker.getInstance(context.getApplicationContext());
                tracker.trackInsurerSubmission(trackingPage, status);
            }
        }
    }
}
