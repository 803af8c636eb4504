/*
 * Fetches a group's super posts as one feed of topics and returns the result through a Bundle.
 * onBuildRequest addresses the group's superposts endpoint. onReadEntry turns each JSON entry into
 * a Topic and marks it pinned. onFeed stores the finished page under EXTRA_SUPER_POSTS, where
 * getSuperPosts reads it back. groupUid travels with the command through the parcel methods,
 * written and read after the superclass state.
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
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.Status;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

public class GetCommunitySuperPostsCommand extends GetCommunityFeedCommand<Topic> {
    public static final String CLASS_NAME =
            GetCommunitySuperPostsCommand.class.getName();
    /**
     * The key is the class name followed directly by EXTRA_SUPER_POSTS, with no dot between them,
     * unlike keys built with a leading ".".
     */
    public static final String EXTRA_SUPER_POSTS =
            CLASS_NAME.concat("EXTRA_SUPER_POSTS");

    public static final Parcelable.Creator<GetCommunitySuperPostsCommand> CREATOR =
            new Parcelable.Creator<GetCommunitySuperPostsCommand>() {
                public GetCommunitySuperPostsCommand createFromParcel(Parcel in) {
                    return new GetCommunitySuperPostsCommand(in);
                }

                public GetCommunitySuperPostsCommand[] newArray(int size) {
                    return new GetCommunitySuperPostsCommand[size];
                }
            };

    public final String groupUid;

    public GetCommunitySuperPostsCommand(@Nullable Account account,
                                         @NonNull String groupUid) {
        // Both itemsPerPage and maxItems are set to Integer.MAX_VALUE, and onBuildRequest here
        // never calls setPageParameters, so the URL carries no paging parameters.
        super(account, Integer.MAX_VALUE, Integer.MAX_VALUE);
        this.groupUid = groupUid;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder,
                               @NonNull Request.Builder requestBuilder)
            throws JSONException {
        // groupUid is concatenated into a path given to appendEncodedPath, so it enters the URL
        // without further encoding. A value containing slashes adds path segments, and reserved
        // characters pass through as they are, so callers must supply a URL-ready uid.
        Uri.Builder builder = uriBuilder.appendEncodedPath(
                "Community/api/v2/groups/uid/" + groupUid + "/topics/superposts");
        String url = builder.build().toString();
        new StringBuilder().append("Request [GET]: ").append(url);
        requestBuilder.url(url);
    }

    @Override
    public void onFeed(@NonNull FeedPage<Topic> feed,
                       int statusCode,
                       @NonNull Bundle extras) {
        extras.putParcelable(EXTRA_SUPER_POSTS, feed);
        Status.SUCCESS.setStatus(extras, statusCode);
    }

    @Override
    public boolean allowSkippedUser() {
        return true;
    }

    @Override
    public Topic onReadEntry(@NonNull JsonReader reader,
                             @NonNull SimpleDateFormat dateParser,
                             int position) throws JSONException, IOException {
        Topic topic = TopicJsonParser.parse(getContext(), reader, dateParser);
        // Every topic from this endpoint is flagged pinned, whatever its position in the response.
        topic.setPinned(true);
        return topic;
    }

    public GetCommunitySuperPostsCommand(Parcel in) {
        super(in);
        // Must read in the same order writeToParcel writes: superclass state first, then groupUid.
        groupUid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(groupUid);
    }

    @Nullable
    public static FeedPage<Topic> getSuperPosts(@NonNull Bundle result) {
        // Returns null when the bundle holds nothing under EXTRA_SUPER_POSTS.
        return result.getParcelable(EXTRA_SUPER_POSTS);
    }
}
