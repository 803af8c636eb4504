/*
 * Loads one topic together with its group and its message tree, and returns the three as separate
 * Bundle extras. onBuildRequest addresses the topic's message tree with fixed query values.
 * parseEntry walks the response object: it returns the message and fills the topic and group
 * fields. onEntry then combines all three into a one-message feed page and adds author roles taken
 * from the group. Because topic and group are state shared between parseEntry and onEntry,
 * parseEntry must run first on the same instance. Only groupType, topicId and parseCommerceLinks
 * go into the parcel.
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
import androidx.core.os.ParcelCompat;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.GroupTypeUtils;
import com.zennezo.content.model.community.Message;
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.Status;
import com.zennezo.utils.HtmlTagsCleaner;
import com.zennezo.utils.community.UserRoleUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

public class GetCommunityTopicDataCommand extends GetCommunityEntryCommand<Message> {
    public static final String CLASS_NAME = GetCommunityTopicDataCommand.class.getName();

    public static final String EXTRA_FEED = CLASS_NAME.concat(".FEED");
    public static final String EXTRA_TOPIC = CLASS_NAME.concat(".TOPIC");
    public static final String EXTRA_GROUP = CLASS_NAME.concat(".GROUP");

    public static final Parcelable.Creator<GetCommunityTopicDataCommand> CREATOR =
            new Parcelable.Creator<GetCommunityTopicDataCommand>() {
                public GetCommunityTopicDataCommand createFromParcel(Parcel in) {
                    return new GetCommunityTopicDataCommand(in);
                }

                public GetCommunityTopicDataCommand[] newArray(int size) {
                    return new GetCommunityTopicDataCommand[size];
                }
            };

    /**
     * These getters return null when their key is absent, as happens when onEntry wrote no
     * results.
     */
    public static FeedPage<Message> getFeed(Bundle data) {
        return data.getParcelable(EXTRA_FEED);
    }

    public static Group getGroup(Bundle data) {
        return data.getParcelable(EXTRA_GROUP);
    }

    public static Topic getTopic(Bundle data) {
        return data.getParcelable(EXTRA_TOPIC);
    }

    public final GroupType groupType;
    public final String topicId;
    public final boolean parseCommerceLinks;

    /**
     * Set by parseEntry and read by onEntry. These fields are not written to the parcel, so a
     * command restored from a Parcel starts with both null.
     */
    public Topic topic;
    public Group group;

    public GetCommunityTopicDataCommand(Account account,
                                        @NonNull GroupType groupType,
                                        @NonNull String topicId,
                                        boolean parseCommerceLinks) {
        super(account);
        this.groupType = groupType;
        this.topicId = topicId;
        this.parseCommerceLinks = parseCommerceLinks;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder,
                               @NonNull Request.Builder requestBuilder)
            throws JSONException {
        // topicId goes through appendPath, which percent-encodes it as one segment, while the
        // fixed segments use appendEncodedPath. groupType is converted by GroupTypeUtils.toAPIType
        // before it is sent.
        Uri.Builder builder = uriBuilder
                .appendEncodedPath("Community/api/v3/public/")
                .appendEncodedPath("topics")
                .appendEncodedPath("id")
                .appendPath(topicId)
                .appendEncodedPath("messages")
                .appendEncodedPath("tree")
                .appendQueryParameter("groupType",
                        GroupTypeUtils.toAPIType(groupType))
                .appendQueryParameter("repliesCount", String.valueOf(0))
                .appendQueryParameter("sortOrder", "asc")
                .appendQueryParameter("pageNumber", String.valueOf(1))
                .appendQueryParameter("pageSize", String.valueOf(0))
                .appendQueryParameter("includeHidden", Boolean.TRUE.toString());
        // The flag is sent only when true. When it is false, the parameter is left out rather than
        // sent as false.
        if (parseCommerceLinks) {
            builder.appendQueryParameter("parseCommerceLinks", Boolean.TRUE.toString());
        }
        String url = builder.build().toString();
        new StringBuilder().append("Request [GET]: ").append(url);
        requestBuilder.url(url);
    }

    @Override
    public Message parseEntry(@NonNull JsonReader reader,
                              @NonNull SimpleDateFormat dateParser)
            throws IOException, JSONException {
        Message result = null;
        // Both fields are cleared first, so values from an earlier parse on this instance cannot
        // reach the next onEntry.
        topic = null;
        group = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Keys may arrive in any order. Unknown keys are skipped whole, so the reader is
            // positioned correctly for endObject. If a key repeats, the last value wins.
            switch (name) {
                case "TopicMessage":
                    result = readEntry(reader, dateParser);
                    break;
                case "Topic":
                    topic = TopicJsonParser.parse(getContext(), reader, dateParser);
                    break;
                case "Group":
                    group = GroupReader.readGroup(reader, dateParser, HtmlTagsCleaner.INSTANCE, 0);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // Returns null when the response has no TopicMessage key, and in that case onEntry writes
        // nothing.
        return result;
    }

    @Override
    public void onEntry(@Nullable Message message,
                        int statusCode,
                        @NonNull Bundle extras) {
        // All three parts must be present. If any is missing, extras stay untouched and no success
        // status is set.
        if (message != null && topic != null && group != null) {
            // Author roles for both the message author and the topic author come from the same
            // parsed group.
            UserRoleUtil.addAuthorRole(message.getAuthor(), group);
            UserRoleUtil.addAuthorRole(topic.getAuthor(), group);
            // The single message is wrapped as page 1 of a feed marked complete, so callers
            // receive the same FeedPage type that the feed commands in this package put in their
            // extras.
            FeedPage<Message> feed = new FeedPage<>();
            feed.setPage(1);
            feed.setComplete(true);
            feed.add(message);
            extras.putParcelable(EXTRA_FEED, feed);
            extras.putParcelable(EXTRA_TOPIC, topic);
            extras.putParcelable(EXTRA_GROUP, group);
            Status.SUCCESS.setStatus(extras, statusCode);
        }
    }

    @Override
    public boolean allowSkippedUser() {
        return true;
    }

    @Override
    public Message onReadEntry(@NonNull JsonReader reader,
                               @NonNull SimpleDateFormat dateParser)
            throws JSONException, IOException {
        return MessageReader.readMessage(reader, dateParser);
    }

    public GetCommunityTopicDataCommand(Parcel in) {
        super(in);
        // groupType was written as its enum name, and GroupTypeUtils.getType is given
        // GroupType.UNKNOWN as its second argument. Reads follow the write order: superclass
        // state, groupType, topicId, then the boolean.
        groupType = GroupTypeUtils.getType(in.readString(), GroupType.UNKNOWN);
        topicId = in.readString();
        parseCommerceLinks = ParcelCompat.readBoolean(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Writes in the order the Parcel constructor reads. The boolean goes through ParcelCompat
        // on both sides, so the two methods stay paired.
        out.writeString(groupType.name());
        out.writeString(topicId);
        ParcelCompat.writeBoolean(out, parseCommerceLinks);
    }
}
