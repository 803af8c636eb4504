/*
 * Fetches one page of messages for a community topic. The Messages array of the response object is
 * parsed into a FeedPage of Message entries stored in the result Bundle. The URL is built from the
 * group type and the group id, or from the user's uid for archived topics. Optional sort order and
 * commerce-link flags add query parameters. sortOrder is the only mutable setting: it is set
 * through setSortOrder before the request is built and is written to the parcel with the other
 * fields.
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

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.GroupTypeUtils;
import com.zennezo.content.model.community.Message;
import com.zennezo.net.Status;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

/**
 * This is an Async Service Command to fetch community topic messages.
 */
public class GetCommunityMessagesCommand extends GetCommunityFeedCommand<Message> {
    /**
     * Values for sortOrder; setSortOrder takes any string and does not check it against these.
     */
    public static final String SORT_ORDER_ASC = "asc";
    public static final String SORT_ORDER_DESC = "desc";

    @SuppressWarnings("hiding")
    public static final String className = GetCommunityMessagesCommand.class.getName();

    public static final String extraFeedKey =  className + "EXTRA_FEED";

    public final String groupId;
    public final GroupType groupType;
    public final boolean archived;
    public final boolean parseCommerceLinks;
    public final String uid;
    /**
     * Null or empty means no sortOrder parameter is sent.
     */
    public String sortOrder;

    public GetCommunityMessagesCommand(@Nullable Account account,
                                       @NonNull GroupType groupType,
                                       @NonNull String groupId,
                                       @Nullable String uid,
                                       boolean userArchived,
                                       boolean parseCommerceLinks,
                                       @IntRange(from = 1) int page,
                                       int itemsPerPage) {
        super(account, page, itemsPerPage);
        this.groupType = groupType;
        this.groupId = groupId;
        this.uid = uid;
        this.archived = userArchived;
        this.parseCommerceLinks = parseCommerceLinks;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder,
                               @NonNull Request.Builder requestBuilder)
            throws JSONException {
        uriBuilder = uriBuilder.appendEncodedPath("Community/api/v2/topics")
                .appendQueryParameter("groupType", GroupTypeUtils.toAPIType(groupType))
                .appendQueryParameter("includeHidden", Boolean.TRUE.toString());
        // An archived topic is looked up by uid, so a null or empty uid throws
        // CommandExecutionException before any URL is set. Example: group id 42 gives
        // topics/id/42/messages, while uid u1 gives topics/uid/u1/messages/archived.
        if (archived) {
            if (TextUtils.isEmpty(uid)) {
                throw new CommandExecutionException(
                        "Uid is NULL or EMPTY for archived topic: " + groupType + "/" + groupId);
            }
            // appendPath encodes the value as one segment, while the fixed suffix is appended
            // already encoded.
            uriBuilder.appendPath("uid");
            uriBuilder.appendPath(uid);
            uriBuilder.appendEncodedPath("messages/archived");
        } else {
            uriBuilder.appendPath("id");
            uriBuilder.appendPath(groupId);
            uriBuilder.appendEncodedPath("messages");
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            uriBuilder.appendQueryParameter("sortOrder", sortOrder);
        }
        if (parseCommerceLinks) {
            uriBuilder.appendQueryParameter("parseCommerceLinks", Boolean.TRUE.toString());
        }
        // Query parameters may follow the path segments because Uri.Builder keeps path and query
        // apart.
        setPageParameters(uriBuilder);

        Uri uriRequest = uriBuilder.build();
        String url = uriRequest.toString();
        //noinspection StringBufferReplaceableByString
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Request [GET]: ").append(url);

        requestBuilder.url(url);
    }

    @Override
    public int parseFeed(@NonNull JsonReader reader,
                         @NonNull SimpleDateFormat formatter,
                         @NonNull FeedPage<Message> feedPage)
            throws IOException, JSONException {
        // Only the Messages array is parsed and other keys are skipped; the count stays 0 if that
        // key is absent.
        int sz = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            switch (key) {
                case "Messages":
                    sz = parseEntries(reader, formatter, feedPage);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return sz;
    }

    @Override
    public Message onReadEntry(@NonNull JsonReader reader,
                               @NonNull SimpleDateFormat formatter,
                               int position)
            throws JSONException, IOException {
        // The position index is not passed to the message reader.
        return MessageReader.readMessage(
                reader,
                formatter);
    }

    @Override
    public void onFeed(@NonNull FeedPage<Message> feed,
                       int responseCode,
                       @NonNull Bundle result) {
        result.putParcelable(extraFeedKey, feed);
        Status.SUCCESS.setStatus(result, responseCode);
    }

    @Override
    public boolean allowSkippedUser() {
        return true;
    }

    /**
     * Returns this for chaining; it only affects the URL if called before onBuildRequest runs.
     */
    public GetCommunityMessagesCommand setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }

    public static FeedPage<Message> getFeed(@NonNull Bundle savedInstanceState) {
        return savedInstanceState.getParcelable(extraFeedKey);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // groupType is written by enum name; the parcel constructor must read the fields in this
        // same order.
        dest.writeString(groupType.name());
        dest.writeString(groupId);
        dest.writeString(uid);
        ParcelCompat.writeBoolean(dest, archived);
        ParcelCompat.writeBoolean(dest, parseCommerceLinks);
        dest.writeString(sortOrder);
    }

    public GetCommunityMessagesCommand(Parcel source) {
        super(source);
        // An unrecognised or null type name falls back to GroupType.UNKNOWN.
        groupType = GroupTypeUtils.getType(source.readString(), GroupType.UNKNOWN);
        groupId = source.readString();
        uid = source.readString();
        archived = ParcelCompat.readBoolean(source);
        parseCommerceLinks = ParcelCompat.readBoolean(source);
        sortOrder = source.readString();
    }

    public static final Parcelable.Creator<GetCommunityMessagesCommand> CREATOR = new Parcelable.Creator<GetCommunityMessagesCommand>() {
        public GetCommunityMessagesCommand createFromParcel(Parcel source) {
            return new GetCommunityMessagesCommand(source);
        }

        public GetCommunityMessagesCommand[] newArray(int size) {
            return new GetCommunityMessagesCommand[size];
        }
    };
}
