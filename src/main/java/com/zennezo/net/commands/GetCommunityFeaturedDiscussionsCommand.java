/*
 * Fetches the group's topics tagged featured, by group guid, with paging parameters added by the
 * base feed command. The response object holds a Group and a Topics array. The group is kept in a
 * field, and the topics are parsed one by one through onReadEntry into the feed page. onFeed wraps
 * the group and the page's items in a FeaturedDiscussions object in the extras, where
 * getFeaturedDiscussions reads it back. The guid is parcelled after the base state.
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
import androidx.annotation.Nullable;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.content.model.FeaturedDiscussions;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.Status;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

/**
 * A command that fetches featured discussions within group.
 */
public class GetCommunityFeaturedDiscussionsCommand extends GetCommunityFeedCommand<Topic> {

    public static final String EXTRA_PREFIX =  GetCommunityFeaturedDiscussionsCommand.class.getName();
    /**
     * The suffix is joined to the class name without a separator.
     */
    public static final String EXTRA_FEATURED_DISCUSSIONS = EXTRA_PREFIX + "EXTRA_FEATURED_DISCUSSIONS";
    private static final String TOPICS = "Topics";
    private static final String GROUP = "Group";

    @NonNull
    public final String groupGuid;
    @Nullable
    public Group group;

    public GetCommunityFeaturedDiscussionsCommand(@Nullable Account account, @NonNull String groupGuid) {
        // Requests three featured topics by default.
        this(account, groupGuid, 3);
    }

    public GetCommunityFeaturedDiscussionsCommand(@Nullable Account account, @NonNull String groupGuid, int pageSize) {
        super(account, 1, pageSize);
        this.groupGuid = groupGuid;
        // The check runs after assignment, and only in this constructor. The Parcel constructor
        // doesn't repeat it.
        if (TextUtils.isEmpty(groupGuid)) {
            throw new CommandExecutionException("Group guid is empty");
        }
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) throws JSONException {
        // appendPath encodes the guid as a single path segment, while the fixed segments are added
        // as-is.
        Uri.Builder builder = uriBuilder
                .appendEncodedPath("Community/api/v2/groups/uid")
                .appendPath(groupGuid)
                .appendEncodedPath("topics/tagged")
                .appendQueryParameter("tags", "featured");
        setPageParameters(builder);
        String urlString = builder.build().toString();
        requestBuilder.url(urlString);
    }

    @Override
    public int parseFeed(@NonNull JsonReader jsonReader, @NonNull SimpleDateFormat dateFormatter, @NonNull FeedPage<Topic> feedPage) throws IOException, JSONException {
        // Stays 0 if the object has no Topics key. Otherwise it is the count that parseEntries
        // returns.
        int pinnedPostsCount = 0;
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            switch (name) {
                // group stays null if the response has no Group key, and FeaturedDiscussions then
                // carries a null group.
                case GROUP:
                    group = GroupReader.readGroup(jsonReader, dateFormatter, getHtmlCleaner(), 0);
                    break;
                case TOPICS:
                    pinnedPostsCount = parseEntries(jsonReader, dateFormatter, feedPage);
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return pinnedPostsCount;
    }

    @Override
    public Topic onReadEntry(@NonNull JsonReader jsonReader, @NonNull SimpleDateFormat dateFormatter, int position) throws JSONException, IOException {
        // The position argument is not used. Each topic is parsed on its own.
        return TopicJsonParser.parse(getContext(), jsonReader, dateFormatter);
    }

    @Override
    public void onFeed(@NonNull FeedPage<Topic> feedPage, int resultCode, @NonNull Bundle extras) {
        // Always reports SUCCESS, even when the page has no items.
        FeaturedDiscussions featuredDiscussions = new FeaturedDiscussions()
                .setGroup(group)
                .setItems(feedPage.asList());
        extras.putParcelable(EXTRA_FEATURED_DISCUSSIONS, featuredDiscussions);
        Status.SUCCESS.setStatus(extras, resultCode);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base state, and the Parcel constructor reads it back in the same
        // order.
        dest.writeString(groupGuid);
    }

    /**
     * Returns null if no result was stored under the key.
     */
    public static FeaturedDiscussions getFeaturedDiscussions(@NonNull Bundle extras) {
        return extras.getParcelable(EXTRA_FEATURED_DISCUSSIONS);
    }

    @Override
    public boolean allowSkippedUser() {
        return true;
    }

    public static final Parcelable.Creator<GetCommunityFeaturedDiscussionsCommand> CREATOR = new Parcelable.Creator<GetCommunityFeaturedDiscussionsCommand>() {
        @Override
        public GetCommunityFeaturedDiscussionsCommand createFromParcel(Parcel source) {
            return new GetCommunityFeaturedDiscussionsCommand(source);
        }

        @Override
        public GetCommunityFeaturedDiscussionsCommand[] newArray(int size) {
            return new GetCommunityFeaturedDiscussionsCommand[size];
        }
    };

    public GetCommunityFeaturedDiscussionsCommand(Parcel in) {
        super(in);
        groupGuid = in.readString();
    }
}
