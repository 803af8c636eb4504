/*
 * Fetches the articles related to a community topic and returns them as a FeedPage in a result
 * Bundle. onBuildRequest builds the topic's related-articles URL. parseFeed pulls out the
 * "Articles" array and lets the superclass's parseEntries read each entry through onReadEntry.
 * onFeed stores the page under EXTRA_FEED for getFeed. Beyond the superclass state, only the topic
 * is written to the Parcel.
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

import com.zennezo.content.model.RelatedArticle;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.Status;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

public class GetCommunityRelatedArticlesCommand extends GetCommunityFeedCommand<RelatedArticle> {

    public static final String NAME_PREFIX = GetCommunityRelatedArticlesCommand.class.getName();

    /**
     * The key is the class name with EXTRA_FEED appended directly, with no separator between them.
     */
    public static final String EXTRA_FEED = NAME_PREFIX + "EXTRA_FEED";

    public static FeedPage<RelatedArticle> getFeed(@NonNull Bundle resultData) {
        return resultData.getParcelable(EXTRA_FEED);
    }

    public final Topic topic;

    public GetCommunityRelatedArticlesCommand(@Nullable Account user,
                                              @NonNull Topic topic) {
        // Passes Integer.MAX_VALUE as the page and 5 as items per page; onBuildRequest adds no
        // paging parameters to the URL.
        super(user, Integer.MAX_VALUE, 5);
        this.topic = topic;
    }

    @Override
    public boolean allowSkippedUser() {
        return true;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) throws JSONException {
        // Yields .../topics/id/<guid>/related-articles, with the guid encoded as a single segment.
        Uri.Builder builder = uriBuilder.appendEncodedPath("Community/api/v2/topics");
        builder.appendPath("id").appendPath(topic.getGuid());
        builder.appendPath("related-articles");
        String url = builder.build().toString();
        new StringBuilder().append("Request [GET]: ").append(url);
        requestBuilder.url(url);
    }

    @Override
    public RelatedArticle onReadEntry(@NonNull JsonReader reader, @NonNull SimpleDateFormat df, int index)
            throws JSONException, IOException {
        // Neither the date format nor the index is passed to the article parser.
        return RelatedArticleParser.parse(reader);
    }

    @Override
    public void onFeed(@NonNull FeedPage<RelatedArticle> feed, int responseCode, @NonNull Bundle resultData) {
        resultData.putParcelable(EXTRA_FEED, feed);
        Status.SUCCESS.setStatus(resultData, responseCode);
    }

    @Override
    public int parseFeed(@NonNull JsonReader reader,
                         @NonNull SimpleDateFormat df,
                         @NonNull FeedPage<RelatedArticle> feed) throws IOException, JSONException {
        // Returns 0 when the response has no "Articles" key; other keys are skipped.
        int index = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Articles":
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
        super.writeToParcel(dest, flags);
        // Written after the superclass state, matching the order the Parcel constructor reads.
        dest.writeParcelable(topic, flags);
    }

    public GetCommunityRelatedArticlesCommand(Parcel in) {
        super(in);
        topic = in.readParcelable(Topic.class.getClassLoader());
    }

    public static final Parcelable.Creator<GetCommunityRelatedArticlesCommand> CREATOR =
            new Parcelable.Creator<GetCommunityRelatedArticlesCommand>() {
                @Override
                public GetCommunityRelatedArticlesCommand createFromParcel(Parcel source) {
                    return new GetCommunityRelatedArticlesCommand(source);
                }

                @Override
                public GetCommunityRelatedArticlesCommand[] newArray(int size) {
                    return new GetCommunityRelatedArticlesCommand[size];
                }
            };
}
