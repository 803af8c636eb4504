/*
 * Loads a topic's message tree together with the topic itself and its group. readResponse walks
 * the top-level object: it parses TopicMessage through parseBody and stores Topic and Group in the
 * topic and group fields. deliverResult then needs all three to be non-null, copies author roles
 * from the group onto the message author and the topic content, and puts a one-item FeedPage, the
 * topic and the group into the bundle. Because topic and group are filled during parsing,
 * deliverResult depends on readResponse having run first on the same instance.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import app.bridge.status.ResultStatus;
import app.consent2.CommonUtils;
import app.feed.model.FeedPage;
import app.feed.model.Group2;
import app.feed.model.GroupTypeCodec;
import app.feed.model.Message2;
import app.feed.model.Topic2;
import app.util.AbstractEncoder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import okhttp3.Request;

public final class TopicMessagesCommand extends CommunityRequest {
    public static final String EXTRA_FEED = TopicMessagesCommand.class.getName() + ".FEED";
    public static final String EXTRA_TOPIC = TopicMessagesCommand.class.getName() + ".TOPIC";
    public static final String EXTRA_GROUP = TopicMessagesCommand.class.getName() + ".GROUP";
    public static final Parcelable.Creator<TopicMessagesCommand> CREATOR = new ParcelCreator(19);

    public final String topicId;
    public final int groupType;

    /**
     * Adds parseCommerceLinks=true to the request
     */
    public final boolean parseCommerceLinks;

    /**
     * Set by readResponse and reset to null at its start. A reply without a Group key therefore
     * leaves this null, and deliverResult then writes nothing.
     */
    public Group2 group;
    public Topic2 topic;

    public TopicMessagesCommand(Account account, int groupType,
            String topicId, boolean parseCommerceLinks) {
        super(account);
        this.groupType = groupType;
        this.topicId = topicId;
        this.parseCommerceLinks = parseCommerceLinks;
    }

    public TopicMessagesCommand(Parcel in) {
        super(in);
        // groupType is parceled as a string through GroupTypeCodec.encode and read back with
        // parseIntOrDefault. Those two conversions must stay inverse for the value to survive a
        // round trip.
        groupType = CommonUtils.parseIntOrDefault(in.readString());
        topicId = in.readString();
        // writeBoolean stores the flag as an int, so any nonzero value reads back as true.
        parseCommerceLinks = in.readInt() != 0;
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder requestBuilder) {
        final Uri.Builder builder1 = builder
                .appendEncodedPath("Community/api/v3/public/topics/id").appendPath(topicId)
                .appendEncodedPath("messages/tree")
                .appendQueryParameter("groupType", CommonUtils.groupTypeName(groupType))
                .appendQueryParameter("repliesCount", String.valueOf(0))
                .appendQueryParameter("sortOrder", "asc")
                .appendQueryParameter("pageNumber", String.valueOf(1))
                .appendQueryParameter("pageSize", String.valueOf(0))
                .appendQueryParameter("includeHidden", Boolean.TRUE.toString());
        if (parseCommerceLinks) {
            builder1.appendQueryParameter("parseCommerceLinks",
                    Boolean.TRUE.toString());
        }
        requestBuilder.url(builder1.build().toString());
    }

    @Override
    public final boolean isArchivable() {
        return true;
    }

    @Override
    public final void deliverResult(int requestId, Bundle extras, Object data) {
        Message2 result = (Message2)data;
        // If the message, topic or group is missing, this method writes nothing to the bundle, not
        // even an error status.
        if (result != null && topic != null && group != null) {
            AbstractEncoder.assignAuthorRole(result.author, group);
            AbstractEncoder.assignAuthorRole(topic.content, group);

            // The page always holds exactly the one root message, with pageNumber 1 and hasMore
            // true.
            FeedPage feed = new FeedPage(Message2.class);
            feed.pageNumber = 1;
            feed.hasMore = true;
            feed.addItem(result);

            extras.putParcelable(EXTRA_FEED, feed);
            extras.putParcelable(EXTRA_TOPIC, topic);
            extras.putParcelable(EXTRA_GROUP, group);
            ResultStatus.SUCCESS.writeToBundle(requestId, extras);
        }
    }

    @Override
    public final Object readResponse(JsonReader reader, SimpleDateFormat dateFormat) throws IOException {
        // Cleared before parsing so that a topic or group from an earlier response cannot carry
        // over into this one.
        topic = null;
        group = null;
        Object message = null;
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            switch (name) {
                case "TopicMessage":
                    // A JSON null is consumed with skipValue and yields a null message, which
                    // deliverResult treats as missing.
                    if (reader.peek() != JsonToken.NULL) {
                        message = parseBody(reader, dateFormat);
                    } else {
                        reader.skipValue();
                        message = null;
                    }
                    break;
                case "Topic":
                    topic = ResponseParsers.readTopic(reader, dateFormat, FieldParser.DEFAULT_PARSER);
                    break;
                case "Group":
                    group = ResponseParsers.readGroup(reader, dateFormat, 0, null);
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        // Only the message is returned; the topic and group travel to deliverResult through the
        // fields.
        return message;
    }

    @Override
    public final Object parseBody(JsonReader reader, SimpleDateFormat dateFormat) throws IOException {
        return ResponseParsers.readMessage(reader, dateFormat, FieldParser.DEFAULT_PARSER);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Base fields, then the encoded group type, topicId and the flag, matching the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(GroupTypeCodec.encode(groupType));
        dest.writeString(topicId);
        dest.writeBoolean(parseCommerceLinks);
    }
}
