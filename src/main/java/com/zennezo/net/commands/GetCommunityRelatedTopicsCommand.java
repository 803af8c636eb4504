/*
 * Fetches the topics related to a given topic and returns them as a FeedPage in a result Bundle.
 * onBuildRequest picks the URL form according to whether the topic is archived. parseFeed reads
 * the "Topics" array through the superclass's parseEntries and onReadEntry, and onFeed stores the
 * page under EXTRA_FEED for getFeed. Topic and group are written to the Parcel after the
 * superclass state and read back in the same order.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.Status;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

public class GetCommunityRelatedTopicsCommand extends GetCommunityFeedCommand<Topic> {

    public static final String NAME_PREFIX = GetCommunityRelatedTopicsCommand.class.getName();

    /**
     * The key is the class name with EXTRA_FEED appended directly, with no separator between them.
     */
    public static final String EXTRA_FEED = NAME_PREFIX + "EXTRA_FEED";

    public static FeedPage<Topic> getFeed(@NonNull Bundle resultData) {
        return resultData.getParcelable(EXTRA_FEED);
    }

    public final Topic topic;
    public final Group group;

    public GetCommunityRelatedTopicsCommand(@Nullable Account user,
                                            @NonNull Topic topic, Group group) {
        // Passes Integer.MAX_VALUE as the page and 0 as items per page; the request carries no
        // paging parameters.
        super(user, Integer.MAX_VALUE, 0);
        this.topic = topic;
        this.group = group;
    }

    @Override
    public boolean allowSkippedUser() {
        return true;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) throws JSONException {
        Uri.Builder builder = uriBuilder.appendEncodedPath("Community/api/v2/topics");
        // Archived topics are addressed by topic uid and others by guid, giving
        // .../topics/archived/uid/<uid>/related versus .../topics/id/<guid>/related; either id is
        // encoded as one segment.
        if (topic.isArchived()) {
            builder.appendEncodedPath("archived/uid").appendPath(topic.getTopicUid());
        } else {
            builder.appendPath("id").appendPath(topic.getGuid());
        }
        builder.appendPath("related");
        String url = builder.build().toString();
        new StringBuilder().append("Request [GET]: ").append(url);
        requestBuilder.url(url);
    }

    @Override
    public Topic onReadEntry(@NonNull JsonReader reader, @NonNull SimpleDateFormat df, int index)
            throws JSONException, IOException {
        // TopicJsonParser needs the context as well as the reader. The index is not used.
        return TopicJsonParser.parse(getContext(), reader, df);
    }

    @Override
    public void onFeed(@NonNull FeedPage<Topic> feed, int responseCode, @NonNull Bundle resultData) {
        resultData.putParcelable(EXTRA_FEED, feed);
        Status.SUCCESS.setStatus(resultData, responseCode);
    }

    @Override
    public int parseFeed(@NonNull JsonReader reader,
                         @NonNull SimpleDateFormat df,
                         @NonNull FeedPage<Topic> feed) throws IOException, JSONException {
        // Returns 0 when the response has no "Topics" key; other keys are skipped.
        int index = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Topics":
                    index = parseEntries(reader, df, feed);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return index;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here, topic then group, must match the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(topic, flags);
        dest.writeParcelable(group, flags);
    }

    public GetCommunityRelatedTopicsCommand(Parcel in) {
        super(in);
        topic = in.readParcelable(Topic.class.getClassLoader());
        group = in.readParcelable(Group.class.getClassLoader());
    }

    public static final Parcelable.Creator<GetCommunityRelatedTopicsCommand> CREATOR =
            new Parcelable.Creator<GetCommunityRelatedTopicsCommand>() {
                @Override
                public GetCommunityRelatedTopicsCommand createFromParcel(Parcel source) {
                    return new GetCommunityRelatedTopicsCommand(source);
                }

                @Override
                public GetCommunityRelatedTopicsCommand[] newArray(int size) {
                    return new GetCommunityRelatedTopicsCommand[size];
                }
            };
}
