package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.GroupTypeUtils;
import com.zennezo.net.Status;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityReportAbuseCommand extends CommunityJSONServiceCommand {
    private static final String logTag = buildLogTag(CommunityReportAbuseCommand.class);

    private final GroupType groupType;
    private final String messageId;
    private final String content;

    public CommunityReportAbuseCommand(Account account, GroupType groupType,
                                       String messageId, String content) {
        super(account);
        this.groupType = groupType;
        this.messageId = messageId;
        this.content = content;
    }

    @Override
    protected final void buildRequest(Uri.Builder uriBuilder, Request.Builder requestBuilder)
            throws JSONException {
        // Headers are added before the URL and body are set.
        addHeaders(getContext(), requestBuilder);
        // appendEncodedPath appends the path as given, without encoding it again.
        String url = uriBuilder.appendEncodedPath("Community/api/v1/messages/abuse").toString();
        requestBuilder.url(url);
        // The JSON keys are capitalised exactly as shown; the group type is converted through
        // GroupTypeMapper.
        String body = new JSONObject()
                .put("GroupType", GroupTypeUtils.toAPIType(groupType))
                .put("MessageId", messageId)
                .put("Content", content)
                .toString();
        new StringBuilder("Request [POST]: ").append(url).append(", body: ").append(body);
        requestBuilder.post(RequestBody.create(MEDIA_TYPE_JSON, body));
    }

    @Override
    protected final void handleResponse(int responseCode, Response response,
                                  ResponseBody body, Bundle bundle) {
        // Records SUCCESS with the actual response code.
        Status.SUCCESS.setStatus(bundle, responseCode);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here, account, group type name, message id and then content, must match the
        // argument order in createFromParcel.
        dest.writeParcelable(this.account, flags);
        // The enum name is written; on reading, any name GroupTypeUtils does not recognise
        // becomes GroupType.UNKNOWN.
        dest.writeString(this.groupType.name());
        dest.writeString(this.messageId);
        dest.writeString(this.content);
    }

    public static final Creator<CommunityReportAbuseCommand> CREATOR = new Creator<CommunityReportAbuseCommand>() {
        @Override
        public CommunityReportAbuseCommand createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the reads consume the fields in the order
            // they were written.
            return new CommunityReportAbuseCommand(
                    source.<Account>readParcelable(Account.class.getClassLoader()),
                    GroupTypeUtils.getType(source.readString(), GroupType.UNKNOWN),
                    source.readString(),
                    source.readString()
            );
        }

        @Override
        public CommunityReportAbuseCommand[] newArray(int size) {
            return new CommunityReportAbuseCommand[size];
        }
    };
}
