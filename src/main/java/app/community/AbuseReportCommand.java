/*
 * Builds a POST request that reports one message for abuse. buildUrl appends the abuse endpoint to
 * the given base URI and sends a JSON body with the group type name, message id, content and an
 * optional source. Any response that reaches processJsonResponse is recorded as success with its
 * own status code, and the body is not read. The four report fields are fixed at construction and
 * take part in equals, hashCode and the parcel form.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.bridge.status.ResultStatus;
import app.consent2.CommonUtils;
import app.feed.model.GroupTypeCodec;
import app.sync2.ProviderUtils;
import app.log.CrashLog;
import util.IntValueHelper;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reports abuse on a given message.
 */
public final class AbuseReportCommand extends AccountCommand {

    static {
        CrashLog.getClassName(AbuseReportCommand.class);
    }

    @Override
    public final void processJsonResponse(
            int statusCode, Response request, ResponseBody response, Bundle result) {
        // The status code passes through as given, so a 201 is stored as a success with 201 and
        // not rewritten to 200.
        ResultStatus.SUCCESS.writeToBundle(statusCode, result);
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder requestBuilder)
            throws JSONException {
        // appendEncodedPath adds the fixed segments without escaping them, after whatever path the
        // base builder already holds.
        String url = builder
                .appendEncodedPath("Community/api/v1/messages/abuse")
                .toString();
        requestBuilder.url(url);

        JSONObject json = new JSONObject();
        // The integer group type goes into the JSON as its name from CommonUtils.groupTypeName,
        // not as the number.
        String groupType = CommonUtils.groupTypeName(this.groupType);
        json.put("GroupType", groupType);
        json.put("MessageId", this.messageId);
        json.put("Content", this.content);

        // Unlike the three fields above, Source goes through putStringIfNotEmpty and not a plain
        // put.
        ProviderUtils.putStringIfNotEmpty(json, "Source", this.source);

        // The body is the serialized JSON string, sent with the shared JsonCommand.JSON_TYPE media
        // type.
        requestBuilder.post(
                RequestBody.create(json.toString(), JsonCommand.JSON_TYPE));
    }

    @Override
    public final boolean isArchivable() {
        return false;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        AbuseReportCommand that = (AbuseReportCommand) o;
        // messageId and content are dereferenced here, so they must be non-null on the receiver;
        // source is compared with Objects.equals and may be null.
        return groupType == that.groupType &&
                messageId.equals(that.messageId) &&
                content.equals(that.content) &&
                Objects.equals(source, that.source);
    }

    @Override
    public final int hashCode() {
        // Hashes the same fields that equals compares, with the group type boxed, so equal
        // commands get equal hashes.
        return Objects.hash(super.hashCode(), IntValueHelper.box(groupType), messageId, content, source);
    }

    // Packable
    /////////////////////////////////////////////////////////

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order after the superclass state (group type, messageId, content, source) must
        // match the read order in the Parcel constructor.
        dest.writeString(GroupTypeCodec.encode(this.groupType));
        dest.writeString(this.messageId);
        dest.writeString(this.content);
        dest.writeString(this.source);
    }

    public static final Parcelable.Creator<AbuseReportCommand> CREATOR =
            new CommandParcelCreator(22);

    public AbuseReportCommand(
            Account account, int groupType, String messageId, String content, String source) {
        super(account);
        this.groupType = groupType;
        this.messageId = messageId;
        this.content = content;
        this.source = source;
    }

    public AbuseReportCommand(Parcel in) {
        super(in);
        // The group type travels as a string in the parcel, so it is parsed back to an int here
        // and not read with readInt.
        this.groupType = CommonUtils.parseIntOrDefault(in.readString());
        this.messageId = in.readString();
        this.content = in.readString();
        this.source = in.readString();
    }

    public final int groupType;
    public final String messageId;
    public final String content;
    public final String source;
}
