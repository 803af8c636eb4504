/*
 * Fetches one topic's message tree: the top-level messages of a page together with their replies,
 * grouped by thread. parseResponse adds each top-level message to the page and files replies into
 * a TopicMap keyed by threadId. It then attaches that map as the page's payload, which needs the
 * page to come from createFeedPage, since that returns a PageWithPayload. parseMessage drops every
 * message whose id equals messageId, and each kept message gets its author's role set from group.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import java.io.IOException;
import java.text.SimpleDateFormat;

import app.bridge.status.ResultStatus;
import app.consent2.CommonUtils;
import app.feed.model.FeedPage;
import app.feed.model.Group2;
import app.feed.model.GroupTypeCodec;
import app.feed.model.Message2;
import app.feed.model.PageWithPayload;
import app.feed.model.TopicMap;
import app.util.AbstractEncoder;
import com.zennezo.utils.ParcelWebUriUtils;
import okhttp3.Request;

public final class MessageTreeFeed extends PagedCommand {
    public static final String FEED = MessageTreeFeed.class.getName() + ".FEED";

    public static final Parcelable.Creator<app.community.MessageTreeFeed> CREATOR = new ParcelCreator(12);

    public final int groupType;
    public final Group2 group;
    public final String messageId;
    public final boolean parseCommerceLinks;
    /**
     * Number of replies requested per top-level message. It is also the threshold for marking a
     * thread's reply page as having more.
     */
    public final int repliesCount;
    /**
     * Replaced with a fresh map on each parseResponse call and shared with the page as its
     * payload.
     */
    public TopicMap topicMap;

    public MessageTreeFeed(
            Account account,
            int groupType,
            Group2 group,
            String messageId,
            boolean parseCommerceLinks,
            int pageNumber,
            int pageSize,
            int repliesCount) {
        super(account, pageNumber, pageSize);
        this.groupType = groupType;
        this.group = group;
        this.messageId = messageId;
        this.repliesCount = repliesCount;
        this.parseCommerceLinks = parseCommerceLinks;
    }

    public MessageTreeFeed(Parcel in) {
        super(in);
        // groupType travels as the string code from GroupTypeCodec.toCode and is turned back into
        // an int here. The read order must match writeToParcel.
        groupType = CommonUtils.parseIntOrDefault(in.readString());
        group = ParcelWebUriUtils.readNullableParcelable(in, Group2.class.getClassLoader(), Group2.class);
        messageId = in.readString();
        repliesCount = in.readInt();
        parseCommerceLinks = in.readInt() != 0;
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder requestBuilder) {
        // messageId is added with appendPath, so it is encoded as one segment, while the fixed
        // segments are added already encoded.
        builder.appendEncodedPath("Community/api/v3/public/topics/id").appendPath(messageId)
                .appendEncodedPath("messages/tree")
                .appendQueryParameter("groupType", CommonUtils.groupTypeName(groupType))
                .appendQueryParameter("repliesCount", String.valueOf(repliesCount))
                .appendQueryParameter("sortOrder", "asc")
                .appendQueryParameter("includeHidden", Boolean.TRUE.toString());

        if (parseCommerceLinks) {
            builder.appendQueryParameter("parseCommerceLinks", Boolean.TRUE.toString());
        }
        appendPagingParams(builder);
        requestBuilder.url(builder.build().toString());
    }

    @Override
    public final boolean isArchivable() {
        return true;
    }

    @Override
    public final Class<?> getResponseClass() {
        return Message2.class;
    }

    @Override
    public final FeedPage createFeedPage() {
        return new PageWithPayload(Message2.class);
    }

    @Override
    public final void deliverResult(FeedPage feed, int resultCode, Bundle data) {
        data.putParcelable(FEED, feed);
        ResultStatus.SUCCESS.writeToBundle(resultCode, data);
    }

    @Override
    public final int parseResponse(JsonReader reader, SimpleDateFormat sdf, FeedPage feed) throws IOException {
        // A new map for each parse keeps threads from an earlier response out of this page's
        // payload.
        topicMap = new TopicMap();
        int counter = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Messages" -> {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Message2 topic = null;
                        reader.beginObject();
                        // Local count taken from "RootRepliesCount", separate from the
                        // repliesCount field used for hasMore.
                        int repliesCount = 0;
                        while (reader.hasNext()) {
                            switch (reader.nextName()) {
                                case "Message" -> {
                                    topic = parseMessage(reader, sdf);
                                    if (topic != null) {
                                        AbstractEncoder.assignAuthorRole(topic.author, group);
                                        feed.addItem(topic);
                                    }
                                    // counter counts every "Message" entry, including ones dropped
                                    // as null, and is the value returned.
                                    counter++;
                                }
                                case "RootRepliesCount" -> repliesCount = reader.nextInt();
                                case "Replies" -> {
                                    FeedPage replies = null;
                                    int counter2 = 0;
                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        Message2 reply = parseMessage(reader, sdf);
                                        // Replies that lack a threadId or that parseMessage
                                        // dropped are counted but not stored.
                                        if (reply != null && !TextUtils.isEmpty(reply.threadId)) {
                                            AbstractEncoder.assignAuthorRole(reply.author, group);
                                            // Each thread's page is created on first use with
                                            // pageNumber 1, and later replies of the same thread
                                            // add to that existing page.
                                            replies = (FeedPage) topicMap.entries.get(reply.threadId);
                                            if (replies == null) {
                                                replies = new FeedPage(Message2.class);
                                                replies.pageNumber = 1;
                                                topicMap.entries.put(reply.threadId, replies);
                                            }
                                            replies.addItem(reply);
                                        }
                                        counter2++;
                                    }
                                    if (replies != null) {
                                        // Only the page of the last stored reply is marked.
                                        // Example: with repliesCount 3, three or more reply
                                        // entries, stored or not, set hasMore to true.
                                        replies.hasMore = counter2 >= this.repliesCount;
                                    }
                                    reader.endArray();
                                }
                                default -> reader.skipValue();
                            }
                        }
                        if (topic != null) {
                            // The root replies count is stored in the message's kudos field, and a
                            // missing key leaves it 0.
                            topic.kudos = repliesCount;
                        }
                        reader.endObject();
                    }
                    reader.endArray();
                }
                default -> reader.skipValue();
            }
        }
        // The cast below needs the page from createFeedPage, because a plain FeedPage would throw
        // ClassCastException.
        reader.endObject();
        ((PageWithPayload) feed).payload = topicMap;
        return counter;
    }

    @Override
    public final Parcelable parseItem(JsonReader reader, SimpleDateFormat sdf, int num) throws IOException {
        return parseMessage(reader, sdf);
    }

    @Override
    public final void onItemParsed(Parcelable item) {
        // The item must be a Message2, because the cast throws otherwise.
        AbstractEncoder.assignAuthorRole(((Message2) item).author, group);
    }

    public final Message2 parseMessage(JsonReader reader, SimpleDateFormat sdf) throws IOException {
        Message2 message = ResponseParsers.readMessage(reader, sdf, FieldParser.DEFAULT_PARSER);
        if (message != null) {
            // Keeps the message named by messageId out of the results. Each parsed message must
            // carry a non-null messageId, or equals throws.
            if (message.messageId.equals(messageId)) {
                message = null;
            }
        }
        return message;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order must match the Parcel constructor: superclass fields, group type code,
        // group, messageId, repliesCount, then the flag.
        dest.writeString(GroupTypeCodec.toCode(groupType));
        ParcelWebUriUtils.writeNullableParcelable(dest, group, flags);
        dest.writeString(messageId);
        dest.writeInt(repliesCount);
        dest.writeBoolean(parseCommerceLinks);
    }
}
