/*
 * Deletes a community message by POSTing its group type and message id as JSON to
 * Community/api/v1/messages/delete. On success, the message id is echoed into the result Bundle
 * under messageIdKey, where getMessageId reads it back. A 403 reply becomes an error status
 * carrying the numeric action-status-code header and the server's Message text. Other errors go to
 * the base handler. groupType and messageId are parceled and read back in the same order.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.GroupTypeUtils;
import com.zennezo.net.Status;
import com.zennezo.utils.log.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityDeleteMessageCommand extends CommunityJSONServiceCommand {

    public static final String logTag = Log.buildLogTag(CommunityDeleteMessageCommand.class);

    /**
     * Built from the log tag, so the key is specific to this class.
     */
    public static final String messageIdKey = logTag + ".MESSAGE_ID";

    /**
     * The value processHttpError stores as the custom error code when a 403 reply's header carries
     * "4033".
     */
    public static final int ERROR_DETAIL_CODE_HAS_REPLIES = 4033;

    public final GroupType groupType;
    public final String messageId;

    public CommunityDeleteMessageCommand(@NonNull Account account,
                                  @NonNull GroupType groupType,
                                  @Nullable String messageId) {
        super(account);
        this.groupType = groupType;
        this.messageId = messageId;
    }

    /**
     * Android's JSONObject.put removes the key for a null value, so a null messageId produces a
     * body with GroupType only.
     */
    @NonNull
    public String onBuildBody() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("GroupType", GroupTypeUtils.toAPIType(groupType));
        json.put("MessageId", messageId);
        return json.toString();
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder builder) throws JSONException {
        uriBuilder.appendEncodedPath("Community/api/v1/messages/delete");
        final String url = uriBuilder.toString();
        builder.url(url);
        final String body = onBuildBody();
        builder.post(RequestBody.create(body, JSONServiceCommand.MEDIA_TYPE_JSON));
    }

    @Override
    public void onProcessHttpResponse(int statusCode,
                                         @NonNull Response httpResponse,
                                         @NonNull ResponseBody body,
                                         @NonNull Bundle result) throws JSONException, IOException {
        // The id comes from the command, not from the response body, so it is present even when
        // the server returns no content.
        result.putString(messageIdKey, messageId);
        Status.SUCCESS.setStatus(result, statusCode);
    }

    @Override
    public boolean allowSkippedUser() {
        return false;
    }

    @Override
    public void processHttpError(int statusCode,
                                    @NonNull Response httpResponse,
                                    @NonNull ResponseBody body,
                                    @NonNull Bundle result) throws IOException {
        // Only 403 is handled here: the error status, the custom code and the message are layered
        // onto the same result.
        if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            // ERROR
            Status.ERROR.setStatus(result, statusCode);

            // Header "action-status-code"
            final String detailedCode = httpResponse.header("action-status-code");
            // Non-digit values are ignored. The header "4033" becomes custom code 4033, while
            // "n/a" is skipped.
            if (!TextUtils.isEmpty(detailedCode) && TextUtils.isDigitsOnly(detailedCode)) {
                Status.setCustomErrorCode(result, Integer.parseInt(detailedCode));
            }
            // Try to read Error Message from body
            try {
                // Only parse the body when the content type is `application/json` or not given
                final MediaType mediaType = body.contentType();
                // startsWith also accepts variants with parameters, such as "application/json;
                // charset=utf-8". Other types keep only the status and code.
                if (mediaType == null || mediaType.toString().startsWith("application/json")) {
                    final String json = body.string();
                    final JSONObject msgRoot = new JSONObject(json);

                    // getString throws when Message is absent, which lands in the catch below. A
                    // message containing "banned" is not copied into the result.
                    final String m = msgRoot.getString("Message");
                    if (!TextUtils.isEmpty(m) && !m.contains("banned")) {
                        Status.setMessage(result, m);
                    }
                }
            } catch (JSONException | OutOfMemoryError e) {
                // A parse failure, or running out of memory on a large body, is only logged, and
                // the status and code already set stay in place.
                Log.e(logTag, "Cannot read ERROR Response as JSON", e);
            }
        } else {
            super.processHttpError(statusCode, httpResponse, body, result);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The enum is written by name and read back through GroupTypeUtils.getType with UNKNOWN as
        // the fallback, so an unrecognised name does not fail the unparcel.
        dest.writeString(this.groupType.name());
        dest.writeString(this.messageId);
    }

    public CommunityDeleteMessageCommand(Parcel in) {
        super(in);
        this.groupType = GroupTypeUtils.getType(in.readString(), GroupType.UNKNOWN);
        this.messageId = in.readString();
    }

    public static final Parcelable.Creator<CommunityDeleteMessageCommand> CREATOR = new Parcelable.Creator<CommunityDeleteMessageCommand>() {
        @Override
        public CommunityDeleteMessageCommand createFromParcel(Parcel source) {
            return new CommunityDeleteMessageCommand(source);
        }

        @Override
        public CommunityDeleteMessageCommand[] newArray(int size) {
            return new CommunityDeleteMessageCommand[size];
        }
    };

    public static String getMessageId(Bundle response) {
        return response.getString(messageIdKey);
    }
}
