/*
 * Requests bookmarked topics for the given account one page at a time and returns each page in a
 * result Bundle. onBuildRequest names the bookmarked-topics endpoint, asks for archived topics as
 * well, and then adds paging through setPageParameters. onReadEntry parses each entry into a
 * Topic. onFeed stores the page under EXTRA_FEED, where getFeed reads it. The command has no
 * fields of its own, so its parcel state is only the superclass's.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.Status;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

public class GetCommunityTopicsBookmarkedCommand extends GetCommunityFeedCommand<Topic> {
    public static final String CLASS_NAME =
            GetCommunityTopicsBookmarkedCommand.class.getName();

    /**
     * The key is the class name joined directly to EXTRA_FEED, with no dot between them.
     */
    public static final String EXTRA_FEED = CLASS_NAME.concat("EXTRA_FEED");

    public static final Parcelable.Creator<GetCommunityTopicsBookmarkedCommand> CREATOR =
            new Parcelable.Creator<GetCommunityTopicsBookmarkedCommand>() {
                public GetCommunityTopicsBookmarkedCommand createFromParcel(Parcel in) {
                    return new GetCommunityTopicsBookmarkedCommand(in);
                }

                public GetCommunityTopicsBookmarkedCommand[] newArray(int size) {
                    return new GetCommunityTopicsBookmarkedCommand[size];
                }
            };

    public static FeedPage<Topic> getFeed(Bundle results) {
        return results.getParcelable(EXTRA_FEED);
    }

    /**
     * The annotation requires itemsPerPage to be at least 1. Both limits are passed unchanged to
     * the superclass.
     */
    public GetCommunityTopicsBookmarkedCommand(@NonNull Account account,
                                               @IntRange(from = 1) int itemsPerPage,
                                               int maxItems) {
        super(account, itemsPerPage, maxItems);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder,
                               @NonNull Request.Builder requestBuilder) throws JSONException {
        Uri.Builder builder = uriBuilder
                .appendEncodedPath("Community/api/v1/")
                .appendEncodedPath("topics")
                .appendEncodedPath("bookmarked")
                .appendQueryParameter("includeArchived", Boolean.TRUE.toString());
        // Paging parameters are added after includeArchived, on the same builder.
        setPageParameters(builder);
        String url = builder.build().toString();
        new StringBuilder().append("Request [GET]: ").append(url);
        requestBuilder.url(url);
    }

    @Override
    public void onFeed(@NonNull FeedPage<Topic> feed,
                       int statusCode,
                       @NonNull Bundle extras) {
        extras.putParcelable(EXTRA_FEED, feed);
        Status.SUCCESS.setStatus(extras, statusCode);
    }

    @Override
    public boolean allowSkippedUser() {
        // Returns false, unlike the super-post, topic-data and group-topics commands in this
        // package, which return true.
        return false;
    }

    @Override
    public Topic onReadEntry(@NonNull JsonReader reader,
                             @NonNull SimpleDateFormat dateParser,
                             int position) throws JSONException, IOException {
        return TopicJsonParser.parse(getContext(), reader, dateParser);
    }

    public GetCommunityTopicsBookmarkedCommand(Parcel in) {
        // With no fields of its own, the constructor reads nothing beyond the superclass state,
        // and writeToParcel is not overridden here.
        super(in);
    }
}
