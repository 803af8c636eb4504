/*
 * Adds or removes a bookmark on a community topic by posting JSON to the topics bookmark endpoint.
 * The integer action chooses the Bookmark flag, and the body's topic id, group type and archived
 * state come from the stored topic. Whenever the response reaches onProcessHttpResponse, the
 * result is marked SUCCESS with the HTTP status code and the body is not read. The action and
 * topic survive parcelling after the superclass data.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.GroupTypeUtils;
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.Status;
import com.zennezo.utils.log.Log;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityTopicBookmarkServerActionCommand extends CommunityJSONServiceCommand {
    /**
     * Only ACTION_ADD is checked in onBuildBody; any other value, including ACTION_REMOVE, sends
     * Bookmark as false.
     */
    public static final int ACTION_ADD = 0;
    public static final int ACTION_REMOVE = 1;

    public static final String TAG = Log.buildLogTag(CommunityTopicBookmarkServerActionCommand.class);

    private static final String URL = "Community/api/v1/topics/bookmark";

    public final int action;

    /**
     * Supplies every topic-specific field of the request body in buildJsonBody.
     */
    public final Topic topic;

    public CommunityTopicBookmarkServerActionCommand(@NonNull Account account,
                                                     int action,
                                                     @Nullable Topic topic) {
        super(account);
        this.action = action;
        this.topic = topic;
    }

    public final int getAction() {
        return action;
    }

    public final Topic getTopic() {
        return topic;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder builder,
                               @NonNull Request.Builder requestBuilder)
            throws JSONException {
        // Appends the fixed relative path to the base URI builder the caller supplies.
        String url = builder.appendEncodedPath(URL).toString();
        requestBuilder.url(url);
        String json = onBuildBody();
        Log.d(TAG, "Request [POST]: " + url + ", body: " + json);
        requestBuilder.post(RequestBody.create(json, JSONServiceCommand.MEDIA_TYPE_JSON));
    }

    @NonNull
    public String onBuildBody() throws JSONException {
        // For example, action 0 gives true, while action 1 or any unexpected value such as 7 gives
        // false.
        boolean toBookmark = action == ACTION_ADD;
        return buildJsonBody(topic, toBookmark);
    }

    public final String buildJsonBody(@NonNull Topic topic, boolean bookmark) throws JSONException {
        JSONObject rootJson = new JSONObject();
        rootJson.put("TopicId", topic.getGuid());
        // The topic's content type is mapped through GroupTypeUtils to the API's group type value.
        rootJson.put("GroupType", GroupTypeUtils.toAPIType(topic.getContentType()));
        rootJson.put("IsArchived", topic.isArchived());
        rootJson.put("Bookmark", bookmark);
        return rootJson.toString();
    }

    @Override
    public void onProcessHttpResponse(int statusCode,
                                      @NonNull Response response,
                                      @NonNull ResponseBody body,
                                      @NonNull Bundle result)
            throws JSONException, IOException {
        // The response body is ignored; any response handled here counts as success with its
        // actual status code.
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
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The int is written before the topic, matching the read order in the Parcel constructor
        // after super(src).
        dest.writeInt(action);
        dest.writeParcelable(topic, flags);
    }

    public CommunityTopicBookmarkServerActionCommand(@NonNull Parcel src) {
        super(src);
        action = src.readInt();
        topic = src.readParcelable(Topic.class.getClassLoader());
    }

    public static final Parcelable.Creator<CommunityTopicBookmarkServerActionCommand> CREATOR =
            new Parcelable.Creator<CommunityTopicBookmarkServerActionCommand>() {
                @Override
                public CommunityTopicBookmarkServerActionCommand createFromParcel(Parcel in) {
                    return new CommunityTopicBookmarkServerActionCommand(in);
                }

                @Override
                public CommunityTopicBookmarkServerActionCommand[] newArray(int size) {
                    return new CommunityTopicBookmarkServerActionCommand[size];
                }
            };
}
