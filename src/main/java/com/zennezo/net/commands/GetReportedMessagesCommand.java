/*
 * Retrieves the ids of community messages reported for abuse. onBuildRequest targets the
 * reported-abuse endpoint, onProcessHttpResponse streams the body through parseMessageIds, and
 * onReportedMessages writes the ids into the status Bundle under EXTRA_MESSAGES with a success
 * status. Parse failures are logged and reported as an error with code 500, and the reader is
 * closed on every path.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import com.zennezo.content.ContentUtils;
import com.zennezo.net.Status;
import com.zennezo.utils.IOUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class GetReportedMessagesCommand extends CommunityJSONServiceCommand {

    public static final String CLASS_NAME = GetReportedMessagesCommand.class.getName();

    /**
     * Key of a String array of message ids; the array has no defined order because it is built
     * from a HashSet.
     */
    public static final String EXTRA_MESSAGES = CLASS_NAME + ".MESSAGES";

    public static final Parcelable.Creator<GetReportedMessagesCommand> CREATOR =
            new Parcelable.Creator<GetReportedMessagesCommand>() {

        @Override
        public GetReportedMessagesCommand createFromParcel(Parcel src) {
            return new GetReportedMessagesCommand(src);
        }

        @Override
        public GetReportedMessagesCommand[] newArray(int size) {
            return new GetReportedMessagesCommand[size];
        }
    };

    public GetReportedMessagesCommand(@NonNull Account account) {
        super(account);
    }

    public GetReportedMessagesCommand(Parcel src) {
        super(src);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder builder, @NonNull Request.Builder httpBuilder)
            throws JSONException {
        // Only a path is appended to the base builder; this request adds no query parameters.
        String url = builder.appendEncodedPath("Community/api/v2/messages/reportedAbuse").toString();
        new StringBuilder().append("Request [GET]: ").append(url);
        httpBuilder.url(url);
    }

    @Override
    public void onProcessHttpResponse(int responseCode,
            @NonNull Response response,
            @NonNull ResponseBody body,
            @NonNull Bundle status) throws JSONException, IOException {
        JsonReader reader = null;

        try {
            reader = JSONServiceCommand.getJsonReader(body);
            Set<String> ids = parseMessageIds(reader);
            onReportedMessages(ids, responseCode, status);
        } catch (IllegalStateException | AssertionError e) {
            logException("Unable to parse community response", e);

            Status.ERROR.setStatus(status, 500);
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    public void onReportedMessages(@NonNull Set<String> allMsgIds, int responseCode, Bundle status) {
        // An empty set yields an empty array, which is still reported as success with the server's
        // response code.
        String[] s = allMsgIds.toArray(new String[allMsgIds.size()]);
        status.putStringArray(EXTRA_MESSAGES, s);

        Status.SUCCESS.setStatus(status, responseCode);
    }

    @NonNull
    public final Set<String> parseMessageIds(@NonNull JsonReader reader) throws IOException {
        Set<String> reportedMsgIds = new HashSet<>();

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Messages":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            switch (reader.nextName()) {
                                case "Id":
                                    String id = ContentUtils.optString(reader, null);
                                    if (!TextUtils.isEmpty(id)) {
                                        reportedMsgIds.add(id);
                                    }
                                    break;
                                default:
                                    reader.skipValue();
                                    break;
                            }
                        }
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        return reportedMsgIds;
    }

    @Override
    public boolean allowSkippedUser() {
        return false;
    }
}
