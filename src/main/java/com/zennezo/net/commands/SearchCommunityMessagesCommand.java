/*
 * Searches the messages within one topic of a community group, paging through results with the
 * base class parameters. onBuildRequest picks the archived or live search form from the topic, and
 * parseFeed reads the response straight as an entry list. processAuthorRole then tags each
 * message's author with a role derived from the group. Topic and group are parcelled after the
 * base fields, in that order.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.GroupTypeUtils;
import com.zennezo.content.model.community.Message;
import com.zennezo.content.model.community.Topic;
import com.zennezo.utils.community.UserRoleUtil;
import com.zennezo.utils.log.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

public class SearchCommunityMessagesCommand extends SearchBaseCommand<Message> {

    public static final Parcelable.Creator<SearchCommunityMessagesCommand> CREATOR =
            new Parcelable.Creator<SearchCommunityMessagesCommand>() {
                @Override
                public SearchCommunityMessagesCommand createFromParcel(Parcel source) {
                    return new SearchCommunityMessagesCommand(source);
                }

                @Override
                public SearchCommunityMessagesCommand[] newArray(int size) {
                    return new SearchCommunityMessagesCommand[size];
                }
            };

    public static final String TAG5 = Log.buildLogTag(SearchCommunityMessagesCommand.class);

    public final Topic topic;
    public final Group group;

    public SearchCommunityMessagesCommand(
            @SuppressWarnings("NullableProblems") @Nullable Account account,
            @NonNull Topic topic,
            @NonNull Group group,
            @NonNull String query,
            @IntRange(from = 1) int page,
            int itemsPerPage) {
        super(account, query, page, itemsPerPage);
        this.topic = topic;
        this.group = group;
    }

    @SuppressWarnings("unused")
    public SearchCommunityMessagesCommand(Parcel in) {
        super(in);
        topic = in.readParcelable(Topic.class.getClassLoader());
        group = in.readParcelable(Group.class.getClassLoader());
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uri, @NonNull Request.Builder request)
            throws JSONException {

        uri = uri.appendEncodedPath("Community/api/v1/messages/search");

        // Archived topics use the /archived path and are looked up by topicUid, live ones by
        // topicId taken from the guid. Example: an archived topic gives
        // .../messages/search/archived?topicUid=<uid>&groupType=<type>&q=<query> followed by the
        // page parameters.
        if (topic.isArchived()) {
            uri.appendPath("archived");
            uri.appendQueryParameter("topicUid", topic.getTopicUid());
        } else {
            uri.appendQueryParameter("topicId", topic.getGuid());
        }
        // groupType comes from the topic's content type, not from the group field.
        uri.appendQueryParameter("groupType", GroupTypeUtils.toAPIType(topic.getContentType()));
        setRequestParameters(uri);

        String url = uri.build().toString();

        new StringBuilder().append("Request [GET]: ").append(url);
        request.url(url);
    }

    @Override
    public int parseFeed(
            @NonNull JsonReader reader,
            @NonNull SimpleDateFormat dateFormat,
            @NonNull FeedPage<Message> out) throws IOException, JSONException {
        // The body is read as the entry list itself, so this search never sets the default flag or
        // a corrected query; both keep the values cleared in onProcessHttpResponse.
        return parseEntries(reader, dateFormat, out);
    }

    @Override
    public Message onReadEntry(@NonNull JsonReader reader, @NonNull SimpleDateFormat dateFormat, int which)
            throws JSONException, IOException {
        return MessageReader.readMessage(
                reader,
                dateFormat
        );
    }

    /**
     * Uses the group held by this command, so every message author in the page is judged against
     * the same group.
     */
    @Override
    public void processAuthorRole(@NonNull Message message) {
        UserRoleUtil.addAuthorRole(
                message.getAuthor(),
                group
        );
    }

    @Override
    public boolean allowSkippedUser() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: topic, then group.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(topic, flags);
        dest.writeParcelable(group, flags);
    }

}
