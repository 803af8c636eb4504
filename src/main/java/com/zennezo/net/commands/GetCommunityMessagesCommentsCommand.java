/*
 * Fetches one page of a community topic's message tree, with the first replies of each top-level
 * message, and returns it in a result Bundle. onBuildRequest builds the GET URL from the topic
 * guid, group type, reply count and paging. parseFeed then walks the response: onReadEntry reads
 * each message, processAuthorRole tags its author against the group, and getRepliesPage files
 * replies under their root message. The collected replies live in the replies field and are
 * attached to the CommunityMessageFeed, which onFeed stores under EXTRA_FEED for getFeed to read.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.zennezo.content.model.community.CommunityMessageFeed;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.GroupTypeUtils;
import com.zennezo.content.model.community.Message;
import com.zennezo.content.model.community.Replies;
import com.zennezo.net.Status;
import com.zennezo.utils.community.UserRoleUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

public class GetCommunityMessagesCommentsCommand extends GetCommunityFeedCommand<Message> {

    public static final String NAME_PREFIX = GetCommunityMessagesCommentsCommand.class.getName();

    public static final String EXTRA_FEED = NAME_PREFIX + ".FEED";

    public static final String SORT_ORDER_ASC = "asc";
    public static final String SORT_ORDER_DESC = "desc";
    public static final String DEFAULT_SORT_ORDER = SORT_ORDER_ASC;

    /**
     * Reads back the feed that onFeed stored, or null when the Bundle holds nothing under
     * EXTRA_FEED.
     */
    public static FeedPage<Message> getFeed(@NonNull Bundle resultData) {
        return resultData.getParcelable(EXTRA_FEED);
    }

    public final GroupType groupType;

    public final Group group;

    public final String guid;

    public final boolean parseCommerceLinks;
    /**
     * Number of replies requested for each top-level message; it is sent as the repliesCount query
     * parameter, and parseFeed compares it with the replies received to decide whether a reply
     * page is complete.
     */
    public final int repliesCount;

    /**
     * Maps a root message guid to its reply page; it is rebuilt on every parseFeed call and is not
     * written to the Parcel.
     */
    public Replies replies;

    public GetCommunityMessagesCommentsCommand(@Nullable Account user,
                                               @NonNull GroupType groupType,
                                               @NonNull Group group,
                                               @NonNull String guid,
                                               boolean parseCommerceLinks,
                                               @IntRange(from = 1) int page,
                                               int itemsPerPage,
                                               int repliesCount) {
        super(user, page, itemsPerPage);
        this.groupType = groupType;
        this.group = group;
        this.guid = guid;
        this.repliesCount = repliesCount;
        this.parseCommerceLinks = parseCommerceLinks;
    }

    @Override
    public boolean allowSkippedUser() {
        return true;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) throws JSONException {
        // appendEncodedPath keeps the fixed segments as written, while appendPath encodes the guid
        // as one segment, giving .../topics/id/<guid>/messages/tree followed by the query
        // parameters; the sort order is always ascending and hidden messages are requested.
        Uri.Builder builder = uriBuilder
                .appendEncodedPath("Community/api/v3/public/topics/id")
                .appendPath(guid)
                .appendEncodedPath("messages/tree")
                .appendQueryParameter("groupType", GroupTypeUtils.toAPIType(groupType))
                .appendQueryParameter("repliesCount", String.valueOf(repliesCount))
                .appendQueryParameter("sortOrder", DEFAULT_SORT_ORDER)
                .appendQueryParameter("includeHidden", Boolean.TRUE.toString());
        // Only added when enabled; otherwise the parameter is left out of the URL entirely.
        if (parseCommerceLinks) {
            builder.appendQueryParameter("parseCommerceLinks", Boolean.TRUE.toString());
        }
        // Paging parameters come from the page and itemsPerPage given to the superclass
        // constructor.
        setPageParameters(builder);
        String url = builder.build().toString();
        new StringBuilder().append("Request [GET]: ").append(url);
        requestBuilder.url(url);
    }

    @Override
    public Message onReadEntry(@NonNull JsonReader reader, @NonNull SimpleDateFormat df, int index)
            throws JSONException, IOException {
        Message message = MessageReader.readMessage(reader, df);
        // The topic's own message, whose guid equals the command's guid, comes back as null so the
        // caller drops it; every other message passes through unchanged, as does a null from the
        // reader.
        return message != null && message.getGuid().equals(guid) ? null : message;
    }

    @Override
    public void onFeed(@NonNull FeedPage<Message> feed, int responseCode, @NonNull Bundle resultData) {
        resultData.putParcelable(EXTRA_FEED, feed);
        Status.SUCCESS.setStatus(resultData, responseCode);
    }

    @NonNull
    @Override
    public FeedPage<Message> onCreateFeed() {
        return new CommunityMessageFeed();
    }

    @Override
    public void processAuthorRole(Message entry) {
        // Tags the entry's author with a role based on this command's group.
        UserRoleUtil.addAuthorRole(entry.getAuthor(), group);
    }

    @Override
    public int parseFeed(@NonNull JsonReader reader,
                         @NonNull SimpleDateFormat df,
                         @NonNull FeedPage<Message> feed) throws IOException, JSONException {
        // A fresh map for each parse, so replies from an earlier response never mix into this one.
        replies = new Replies();
        int index = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Messages":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        // Reset for each element, so a message without a RootRepliesCount key ends
                        // up with 0.
                        int repliesCount = 0;
                        Message message = null;
                        while (reader.hasNext()) {
                            switch (reader.nextName()) {
                                case "Message":
                                    // The position passed is absolute across pages: page 3 with 20
                                    // items per page gives 40 for the first message of this
                                    // response.
                                    if ((message = onReadEntry(reader, df,
                                            (getPage() - 1) * getItemsPerPage() + index)) != null) {
                                        processAuthorRole(message);
                                        feed.add(message);
                                    }
                                    // Counts every Message read, including ones onReadEntry
                                    // dropped; this count is what parseFeed returns.
                                    index++;
                                    break;
                                case "RootRepliesCount":
                                    repliesCount = reader.nextInt();
                                    break;
                                case "Replies":
                                    reader.beginArray();
                                    int i = 0;
                                    FeedPage<Message> entryReplies = null;
                                    while (reader.hasNext()) {
                                        // Replies are numbered by their position within this
                                        // Replies array, starting at 0, not by the page offset.
                                        Message reply = onReadEntry(reader, df, i);
                                        // A reply without a root guid cannot be filed, so it is
                                        // skipped, but it is still counted in i.
                                        if (reply != null && !TextUtils.isEmpty(reply.getRootGuid())) {
                                            // getRepliesPage creates the root's page on first use
                                            // and returns the same page afterwards.
                                            processAuthorRole(reply);
                                            (entryReplies = getRepliesPage(replies, reply.getRootGuid())).add(reply);
                                        }
                                        i++;
                                    }
                                    if (entryReplies != null) {
                                        // this.repliesCount is the requested count, since the
                                        // local repliesCount shadows it. With 3 requested and 2
                                        // received, i is 2 and the page stays incomplete. The flag
                                        // goes on the page of the last reply that was kept.
                                        entryReplies.setComplete(i >= this.repliesCount);
                                    }
                                    reader.endArray();
                                    break;
                                default:
                                    reader.skipValue();
                                    break;
                            }
                        }
                        // Applied only after the whole element is read, so RootRepliesCount may
                        // come before or after Message in the JSON.
                        if (message != null) {
                            message.setRepliesCount(repliesCount);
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
        // After the outer object closes, the reply map is attached to the feed. The cast relies on
        // the feed being the CommunityMessageFeed that onCreateFeed creates.
        reader.endObject();
        ((CommunityMessageFeed) feed).setReplies(replies);
        return index;
    }

    /**
     * Returns the reply page stored for entryGuid. When there is none, it creates an empty page
     * numbered 1 and stores it in replies, so repeated calls for one root share a single page.
     */
    public final FeedPage<Message> getRepliesPage(@NonNull Replies replies, @NonNull String entryGuid) {
        FeedPage<Message> entryReplies = replies.get(entryGuid);
        if (entryReplies == null) {
            entryReplies = new FeedPage<>();
            entryReplies.setPage(1);
            replies.put(entryGuid, entryReplies);
        }
        return entryReplies;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(groupType.name());
        dest.writeParcelable(group, flags);
        dest.writeString(guid);
        dest.writeInt(repliesCount);
        ParcelCompat.writeBoolean(dest, parseCommerceLinks);
    }

    public GetCommunityMessagesCommentsCommand(Parcel in) {
        super(in);
        // The group type travels as its enum name; a name that GroupTypeUtils cannot resolve falls
        // back to GroupType.UNKNOWN.
        groupType = GroupTypeUtils.getType(in.readString(), GroupType.UNKNOWN);
        group = in.readParcelable(Group.class.getClassLoader());
        guid = in.readString();
        repliesCount = in.readInt();
        parseCommerceLinks = ParcelCompat.readBoolean(in);
    }

    public static final Parcelable.Creator<GetCommunityMessagesCommentsCommand> CREATOR =
            new Parcelable.Creator<GetCommunityMessagesCommentsCommand>() {
                @Override
                public GetCommunityMessagesCommentsCommand createFromParcel(Parcel source) {
                    return new GetCommunityMessagesCommentsCommand(source);
                }

                @Override
                public GetCommunityMessagesCommentsCommand[] newArray(int size) {
                    return new GetCommunityMessagesCommentsCommand[size];
                }
            };
}
