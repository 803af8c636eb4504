/*
 * Reports a violation by posting a JSON body with the reason and moderator id to a path that ends
 * in the report id. The account travels through the base command, and this class parcels its own
 * three fields. The response body is ignored and the call is recorded as successful with the
 * received status. Equality covers all three fields.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.events.DelegatingHandler;
import app.bridge.status.ResultStatus;
import app.helpers.ConfigHelpers;
import app.hooks.Hook;
import app.log.CrashLog;
import com.zennezo.R;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ViolationReportRequest extends AccountCommand {
    public static final Parcelable.Creator<ViolationReportRequest> CREATOR;

    public final String reportId;
    public final String reason;
    public final long moderatorId;

    static {
        CREATOR = new CommandParcelCreator(14);
    }

    public ViolationReportRequest(long moderatorId, Account account, String reportId, String reason) {
        super(account);
        this.reportId = reportId;
        this.moderatorId = moderatorId;
        this.reason = reason;
    }

    public ViolationReportRequest(Parcel in) {
        super(in);
        // Fields are read in the same order writeToParcel writes them: report id, reason,
        // moderator id; changing one side alone would misread the parcel.
        this.reportId = in.readString();
        this.reason = in.readString();
        this.moderatorId = in.readLong();
    }

    @Override
    public final int getUrlResId() {
        return R.string.violation_report_url;
    }

    @Override
    public final void processJsonResponse(int status, Response request, ResponseBody response, Bundle data) {
        // The body is not read; any response that reaches here is recorded as success with its
        // status code.
        ResultStatus.SUCCESS.writeToBundle(status, data);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        else {
            ViolationReportRequest that = (ViolationReportRequest) obj;
            return this.moderatorId == that.moderatorId
                    && this.reason.equals(that.reason)
                    && this.reportId.equals(that.reportId);
        }
    }

    @Override
    public final int hashCode() {
        int result = reportId.hashCode();
        // Hashes only reportId and moderatorId, a subset of the fields equals compares, so equal
        // requests still hash alike; the cast keeps the low 32 bits of the long.
        result = 31 * result + (int) moderatorId;
        return result;
    }

    @Override
    public final boolean isArchivable() {
        return false;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.reportId);
        dest.writeString(this.reason);
        dest.writeLong(this.moderatorId);
    }

    @Override
    public final void buildUrl(Uri.Builder uriBuilder, Request.Builder requestBuilder) throws JSONException {
        Uri.Builder b = uriBuilder.appendEncodedPath("violations/reported-by-leader");
        // appendEncodedPath inserts reportId unescaped, so with id abc the path ends in
        // violations/reported-by-leader/abc.
        requestBuilder.url(b.appendEncodedPath(reportId).toString());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Reason", reason);
        jsonObject.put("ModeratorId", moderatorId);
        // ClientFriendlyName is a fixed constant, not taken from any field.
        jsonObject.put("ClientFriendlyName", "Prod-Android");
        // Posted, as the other report command (AbuseReportCommand) does.
        requestBuilder.post(RequestBody.create(jsonObject.toString(), JsonCommand.JSON_TYPE));
    }

    @Override
    public final Hook createHandler() {
        return ConfigHelpers.buildDecoderChain(33, new DelegatingHandler(this, 15));
    }
}
