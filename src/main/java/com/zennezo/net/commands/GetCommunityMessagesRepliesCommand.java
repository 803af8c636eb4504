/*
 * Fetches one page of the replies to a single community message and returns them in a result
 * Bundle under EXTRA_FEED. onBuildRequest targets the message's replies endpoint and adds the
 * group type, ascending order, hidden items and paging. parseFeed finds the "Replies" array and
 * hands it to the superclass's parseEntries, which reads each item through onReadEntry.
 * processAuthorRole tags authors against the group, and onFeed stores the page for getFeed. The
 * Parcel constructor reads fields in the order writeToParcel writes them.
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
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.GroupTypeUtils;
import com.zennezo.content.model.community.Message;
import com.zennezo.net.Status;
import com.zennezo.utils.community.UserRoleUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

public class GetCommunityMessagesRepliesCommand extends GetCommunityFeedCommand<Message> {

    public static final String NAME_PREFIX = GetCommunityMessagesRepliesCommand.class.getName();

    public static final String EXTRA_FEED = NAME_PREFIX + ".FEED";

    private static final String SORT_ORDER_ASC = "asc";

    /**
     * Returns the page stored by onFeed, or null when the Bundle has none.
     */
    public static FeedPage<Message> getFeed(@NonNull Bundle resultData) {
        return resultData.getParcelable(EXTRA_FEED);
    }

    public final GroupType groupType;

    public final Group group;

    /**
     * Guid of the parent message; it is used in the URL and to keep that message out of the
     * results.
     */
    public final String guid;

    public final boolean parseCommerceLinks;

    public GetCommunityMessagesRepliesCommand(@Nullable Account user,
                                              @NonNull GroupType groupType,
                                              @NonNull Group group,
                                              @NonNull String guid,
                                              boolean parseCommerceLinks,
                                              @IntRange(from = 1) int page,
                                              int itemsPerPage) {
        super(user, page, itemsPerPage);
        this.groupType = groupType;
        this.group = group;
        this.guid = guid;
        this.parseCommerceLinks = parseCommerceLinks;
    }

    @Override
    public boolean allowSkippedUser() {
        return true;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) throws JSONException {
        // The guid is encoded as one path segment between the fixed segments, giving
        // .../messages/id/<guid>/replies; the order is always ascending and hidden replies are
        // requested.
        Uri.Builder builder = uriBuilder
                .appendEncodedPath("Community/api/v2/messages/id")
                .appendPath(guid)
                .appendEncodedPath("replies")
                .appendQueryParameter("groupType", GroupTypeUtils.toAPIType(groupType))
                .appendQueryParameter("sortOrder", SORT_ORDER_ASC)
                .appendQueryParameter("includeHidden", Boolean.TRUE.toString());
        // Sent only when enabled.
        if (parseCommerceLinks) {
            builder.appendQueryParameter("parseCommerceLinks", Boolean.TRUE.toString());
        }
        // Adds paging from the page and itemsPerPage passed to the superclass constructor.
        setPageParameters(builder);
        String url = builder.build().toString();
        new StringBuilder().append("Request [GET]: ").append(url);
        requestBuilder.url(url);
    }

    @Override
    public Message onReadEntry(@NonNull JsonReader reader, @NonNull SimpleDateFormat df, int index)
            throws JSONException, IOException {
        Message message = MessageReader.readMessage(reader, df);
        // Returns null for the parent message itself, so it is not listed among its own replies.
        return message != null && message.getGuid().equals(guid) ? null : message;
    }

    @Override
    public void onFeed(@NonNull FeedPage<Message> feed, int responseCode, @NonNull Bundle resultData) {
        resultData.putParcelable(EXTRA_FEED, feed);
        Status.SUCCESS.setStatus(resultData, responseCode);
    }

    @Override
    public void processAuthorRole(Message entry) {
        // Tags each reply's author with a role based on this command's group.
        UserRoleUtil.addAuthorRole(entry.getAuthor(), group);
    }

    @Override
    public int parseFeed(@NonNull JsonReader reader,
                         @NonNull SimpleDateFormat df,
                         @NonNull FeedPage<Message> feed) throws IOException, JSONException {
        // Stays 0 when the response has no "Replies" key; otherwise it is whatever parseEntries
        // returns. All other keys are skipped.
        int index = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Replies":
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
        // Written after the superclass state, in the same order the Parcel constructor reads them.
        dest.writeString(groupType.name());
        dest.writeParcelable(group, flags);
        dest.writeString(guid);
        ParcelCompat.writeBoolean(dest, parseCommerceLinks);
    }

    public GetCommunityMessagesRepliesCommand(Parcel in) {
        super(in);
        // A name that cannot be resolved falls back to GroupType.UNKNOWN.
        groupType = GroupTypeUtils.getType(in.readString(), GroupType.UNKNOWN);
        group = in.readParcelable(Group.class.getClassLoader());
        guid = in.readString();
        parseCommerceLinks = ParcelCompat.readBoolean(in);
    }

    public static final Parcelable.Creator<GetCommunityMessagesRepliesCommand> CREATOR =
            new Parcelable.Creator<GetCommunityMessagesRepliesCommand>() {
                @Override
                public GetCommunityMessagesRepliesCommand createFromParcel(Parcel source) {
                    return new GetCommunityMessagesRepliesCommand(source);
                }

                @Override
                public GetCommunityMessagesRepliesCommand[] newArray(int size) {
                    return new GetCommunityMessagesRepliesCommand[size];
                }
            };
}
