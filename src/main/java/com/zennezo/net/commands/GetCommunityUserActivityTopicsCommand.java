/*
 * Fetches pages of topics from the users/posts endpoint, filtered by a days value, and returns
 * each page in a result Bundle. onBuildRequest adds days and then paging. parseFeed walks its own
 * nested shape instead of calling parseEntries: each element of the Posts array is an object whose
 * Topic member is parsed by onReadEntry and added to the feed. onFeed stores the page under
 * EXTRA_FEED for getFeed to read, and days travels with the command through the parcel methods.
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

public class GetCommunityUserActivityTopicsCommand extends GetCommunityFeedCommand<Topic> {
    public static final String CLASS_NAME =
            GetCommunityUserActivityTopicsCommand.class.getName();
    public static final String EXTRA_FEED = CLASS_NAME.concat(".FEED");

    public static final Parcelable.Creator<GetCommunityUserActivityTopicsCommand> CREATOR =
            new Parcelable.Creator<GetCommunityUserActivityTopicsCommand>() {
                public GetCommunityUserActivityTopicsCommand createFromParcel(Parcel in) {
                    return new GetCommunityUserActivityTopicsCommand(in);
                }

                public GetCommunityUserActivityTopicsCommand[] newArray(int size) {
                    return new GetCommunityUserActivityTopicsCommand[size];
                }
            };

    public static FeedPage<Topic> getFeed(Bundle data) {
        return data.getParcelable(EXTRA_FEED);
    }

    /**
     * Sent as the days query parameter in decimal form, so 7 becomes days=7.
     */
    public final int days;

    public GetCommunityUserActivityTopicsCommand(@NonNull Account account,
                                                 int days,
                                                 @IntRange(from = 1) int itemsPerPage,
                                                 int maxItems) {
        // The annotation requires itemsPerPage to be at least 1. Both limits go unchanged to the
        // superclass.
        super(account, itemsPerPage, maxItems);
        this.days = days;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder,
                               @NonNull Request.Builder requestBuilder) throws JSONException {
        Uri.Builder builder = uriBuilder
                .appendEncodedPath("Community/api/v2/")
                .appendEncodedPath("users")
                .appendEncodedPath("posts")
                .appendQueryParameter("days", String.valueOf(days));
        // Paging parameters are added after days, on the same builder.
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
        return false;
    }

    @Override
    public Topic onReadEntry(@NonNull JsonReader reader,
                             @NonNull SimpleDateFormat dateParser,
                             int position) throws JSONException, IOException {
        return TopicJsonParser.parse(getContext(), reader, dateParser);
    }

    @Override
    public int parseFeed(@NonNull JsonReader reader,
                         @NonNull SimpleDateFormat dateParser,
                         @NonNull FeedPage<Topic> feed) throws IOException, JSONException {
        // Counts Topic members seen, not topics added, so a Topic that parses to null still
        // increments position. For example, a Posts array of three objects where one has no Topic
        // key ends with position 2. A post object with two Topic keys adds and counts both.
        int position = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "Posts":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            name = reader.nextName();
                            switch (name) {
                                case "Topic":
                                    // The position argument is 0 for every entry, and onReadEntry
                                    // here does not use it.
                                    Topic topic = onReadEntry(reader, dateParser, 0);
                                    if (topic != null) {
                                        feed.add(topic);
                                    }
                                    ++position;
                                    break;
                                default:
                                    // Any other member of a post object is skipped, so only its
                                    // Topic is kept.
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
        // Returns 0 when the response has no Posts key.
        return position;
    }

    public GetCommunityUserActivityTopicsCommand(Parcel in) {
        super(in);
        // Reads in the order writeToParcel writes: superclass state, then days.
        days = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(days);
    }
}
