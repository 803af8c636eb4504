/*
 * Escalates a reported community post to review by POSTing JSON to the base URL plus
 * "violations/reported-by-leader/<reportId>". The JSON carries the reason, the moderator id and
 * the configured client friendly name. onBuildRequest builds the URL first, then takes its body
 * from onBuildBody, which passes the two fields to buildRequestJson. Any response handed to
 * onProcessHttpResponse is marked as success without reading the body. The command is Parcelable:
 * writeToParcel and the Parcel constructor must keep the same order after the superclass state,
 * which is reportId, then reason, then moderatorId.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.ZenneZoConfig;
import com.zennezo.net.Status;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticator;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticatorFactory;
import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityEscalatePostToReviewCommand extends CommunityJSONServiceCommand {

    public static final String LOG_TAG =
            Log.buildLogTag(CommunityEscalatePostToReviewCommand.class);

    /**
     * Android uses this creator to rebuild the command from a Parcel, and it delegates to the
     * Parcel constructor so the read order stays in one place.
     */
    public static final Parcelable.Creator<CommunityEscalatePostToReviewCommand> CREATOR =
            new Parcelable.Creator<CommunityEscalatePostToReviewCommand>() {
                @Override
                public CommunityEscalatePostToReviewCommand createFromParcel(
                        Parcel source) {
                    return new CommunityEscalatePostToReviewCommand(source);
                }

                @Override
                public CommunityEscalatePostToReviewCommand[] newArray(int size) {
                    return new CommunityEscalatePostToReviewCommand[size];
                }
            };

    /**
     * Appended to the URL with appendEncodedPath, so it goes into the path exactly as given, with
     * no further percent-encoding.
     */
    public final String reportId;
    public final long moderatorId;
    public final String reason;

    public CommunityEscalatePostToReviewCommand(@NonNull Account account,
                                                @NonNull String reportId,
                                                long moderatorId,
                                                String reason) {
        super(account);
        this.reportId = reportId;
        this.moderatorId = moderatorId;
        this.reason = reason;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CommunityEscalatePostToReviewCommand that = (CommunityEscalatePostToReviewCommand) obj;
        return moderatorId == that.moderatorId
                && reason.equals(that.reason)
                && reportId.equals(that.reportId);
    }

    @Override
    public int hashCode() {
        // The hash combines reportId with only the low 32 bits of moderatorId and leaves out
        // reason, so commands that are equal still hash alike. For example, reportId "a" (hash 97)
        // and moderatorId 5 give 97 * 31 + 5 = 3012.
        return reportId.hashCode() * 31 + (int) moderatorId;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder,
                               @NonNull Request.Builder requestBuilder)
            throws JSONException {
        // Segments are appended to whatever base the builder already holds, so reportId "r1" ends
        // the path in "violations/reported-by-leader/r1".
        String url = uriBuilder.appendEncodedPath("violations/reported-by-leader")
                .appendEncodedPath(reportId)
                .toString();
        requestBuilder.url(url);
        // The body comes from onBuildBody rather than from buildRequestJson directly, so an
        // override of onBuildBody changes the payload that is posted.
        String json = onBuildBody();
        requestBuilder.post(RequestBody.create(json, JSONServiceCommand.MEDIA_TYPE_JSON));
    }

    /**
     * Reads only its parameters and not the fields. Called with 7 and "spam", it yields an object
     * with Reason "spam", ModeratorId 7 and the ClientFriendlyName constant. It is final, so the
     * key names cannot be overridden.
     */
    public final String buildRequestJson(long moderatorId, @NonNull String reason)
            throws JSONException {
        JSONObject jo = new JSONObject();

        jo.put("Reason", reason);
        jo.put("ModeratorId", moderatorId);
        jo.put("ClientFriendlyName",
                ZenneZoConfig.Community.CLIENT_FRIENDLY_NAME);
        return jo.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass state is written first because the Parcel constructor calls super(in)
        // before it reads the three fields.
        super.writeToParcel(dest, flags);
        dest.writeString(reportId);
        dest.writeString(reason);
        dest.writeLong(moderatorId);
    }

    public CommunityEscalatePostToReviewCommand(Parcel in) {
        // Reads must mirror writeToParcel exactly, which is string, string, then long; swapping
        // reportId and reason here would silently exchange their values.
        super(in);
        reportId = in.readString();
        reason = in.readString();
        moderatorId = in.readLong();
    }

    @Override
    public boolean allowSkippedUser() {
        return false;
    }

    @Override
    public @NonNull ServiceCommandAuthenticator getAuthenticator() {
        // Overrides the parent's choice outright, so this command always gets the factory
        // authenticator with this fixed id and never the unauthenticated NONE one.
        return ServiceCommandAuthenticatorFactory.getInstance(getAccount(), 65);
    }

    @Override
    public int getURLBaseId() {
        // Points at a URL base resource of its own instead of the default services base that the
        // parent returns.
        return R.string.wte_service_escalate_post;
    }

    @NonNull
    public String onBuildBody() throws JSONException {
        return buildRequestJson(moderatorId, reason);
    }

    @Override
    public void onProcessHttpResponse(int responseCode,
                                      @NonNull Response response,
                                      @NonNull ResponseBody body,
                                      @NonNull Bundle result)
            throws JSONException, IOException {
        // The body is not parsed, so any response that reaches this method becomes SUCCESS
        // together with its response code.
        onSuccess(result, responseCode);
    }

    public void onSuccess(Bundle result, int responseCode) {
        // Stores the success status and the code in the result bundle, which is where callers read
        // the outcome.
        Status.SUCCESS.setStatus(result, responseCode);
    }

}
