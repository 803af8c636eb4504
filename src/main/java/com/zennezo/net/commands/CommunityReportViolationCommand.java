/*
 * Reports a community message as abusive by sending a JSON POST to the messages abuse endpoint.
 * onBuildRequest builds the URL and calls onBuildBody, which passes the group type, message id and
 * content to buildJsonBody; buildJsonBody adds the optional source itself from the field. Whenever
 * the response reaches onProcessHttpResponse, its body is ignored and the result is marked SUCCESS
 * with the HTTP status code. The command is parcelable, and equality and hashing cover every
 * reported field plus the base-class state.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.GroupTypeUtils;
import com.zennezo.net.Status;
import com.zennezo.utils.log.Log;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityReportViolationCommand extends CommunityJSONServiceCommand {
    public static final String TAG = Log.buildLogTag(CommunityReportViolationCommand.class);

    @NonNull
    public final GroupType groupType;

    @NonNull
    public final String messageId;

    @NonNull
    public final String content;

    /**
     * Null when the four-argument constructor is used; it is handed to ContentUtils.putNonEmpty
     * instead of being put directly.
     */
    @Nullable
    public final String source;

    public CommunityReportViolationCommand(@NonNull Account account,
                                           @NonNull GroupType groupType,
                                           @NonNull String messageId,
                                           @NonNull String content) {
        // Delegates with a null source, so both constructors share one initialisation path.
        this(account, groupType, messageId, content, null);
    }

    public CommunityReportViolationCommand(@NonNull Account account,
                                           @NonNull GroupType groupType,
                                           @NonNull String messageId,
                                           @NonNull String content,
                                           @Nullable String source) {
        super(account);
        this.groupType = groupType;
        this.messageId = messageId;
        this.content = content;
        this.source = source;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder builder,
                               @NonNull Request.Builder requestBuilder)
            throws JSONException {
        // The relative path is appended to the base builder the caller supplies; appendEncodedPath
        // keeps the slashes as path separators instead of encoding them.
        String url = builder.appendEncodedPath("Community/api/v1/messages/abuse").toString();
        requestBuilder.url(url);
        // The body is built before the request is posted, so a JSONException stops the request
        // from being configured any further.
        String json = onBuildBody();
        Log.d(TAG,"Request [POST]: " + url + ", body: " + json);
        requestBuilder.post(RequestBody.create(json, JSONServiceCommand.MEDIA_TYPE_JSON));
    }

    @NonNull
    public String onBuildBody() throws JSONException {
        // Only three of the values are passed in as parameters; buildJsonBody reads source
        // directly from the field.
        return buildJsonBody(groupType, messageId, content);
    }

    public final String buildJsonBody(@NonNull GroupType groupType,
                                      @NonNull String messageId,
                                      @NonNull String content)
            throws JSONException {
        JSONObject rootJson = new JSONObject();
        // The enum is converted to its API form by GroupTypeUtils rather than sent by its Java
        // name.
        rootJson.put("GroupType", GroupTypeUtils.toAPIType(groupType));
        rootJson.put("MessageId", messageId);
        rootJson.put("Content", content);
        ContentUtils.putNonEmpty(rootJson, "Source", source);
        return rootJson.toString();
    }

    @Override
    public void onProcessHttpResponse(int statusCode,
                                      @NonNull Response response,
                                      @NonNull ResponseBody body,
                                      @NonNull Bundle result)
            throws JSONException, IOException {
        // The response body is never read; reaching this method is treated as success, and the
        // real status code is recorded.
        onSuccess(result, statusCode);
    }

    public void onSuccess(Bundle result, int statusCode) {
        Status.SUCCESS.setStatus(result, statusCode);
    }

    @Override
    public boolean allowSkippedUser() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base-class state must also match, so two reports from different accounts are not equal
        // even if their fields match.
        if (!super.equals(o)) return false;

        CommunityReportViolationCommand that = (CommunityReportViolationCommand) o;

        // groupType is an enum, so identity comparison is enough. source may be null, so it goes
        // through ObjectsCompat.equals.
        return groupType == that.groupType &&
                messageId.equals(that.messageId) &&
                content.equals(that.content) &&
                ObjectsCompat.equals(source, that.source);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal commands always produce equal hash
        // codes.
        return ObjectsCompat.hash(super.hashCode(), groupType, messageId, content, source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The enum is written by name and rebuilt with GroupTypeUtils.getType, with UNKNOWN passed
        // as the fallback. The four writes must match the read order in the Parcel constructor.
        dest.writeString(groupType.name());
        dest.writeString(messageId);
        dest.writeString(content);
        dest.writeString(source);
    }

    public CommunityReportViolationCommand(@NonNull Parcel src) {
        // The superclass reads its own data first, mirroring writeToParcel, which writes the
        // superclass data before these fields.
        super(src);
        groupType = GroupTypeUtils.getType(src.readString(), GroupType.UNKNOWN);
        messageId = src.readString();
        content = src.readString();
        source = src.readString();
    }

    public static final Parcelable.Creator<CommunityReportViolationCommand> CREATOR =
            new Parcelable.Creator<CommunityReportViolationCommand>() {
                @Override
                public CommunityReportViolationCommand createFromParcel(Parcel in) {
                    return new CommunityReportViolationCommand(in);
                }

                @Override
                public CommunityReportViolationCommand[] newArray(int size) {
                    return new CommunityReportViolationCommand[size];
                }
            };
}
