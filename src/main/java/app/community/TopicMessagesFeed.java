/*
 * Requests a page of messages for one topic and parses the "Messages" array of the response
 * through the inherited parseList. A live topic is looked up by topic id and an archived one by
 * topic uid. Group type, hidden-message inclusion, an optional sort order and an optional
 * commerce-link flag go into the query. All fields, including the mutable sortOrder, are parceled
 * in the order the Parcel constructor reads them.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import com.zennezo.commons.net.CommandExecutionException;

import java.io.IOException;
import java.text.SimpleDateFormat;

import app.bridge.status.ResultStatus;
import app.consent2.CommonUtils;
import app.feed.model.FeedPage;
import app.feed.model.GroupTypeCodec;
import app.feed.model.Message2;
import okhttp3.Request;

public final class TopicMessagesFeed extends PagedCommand {
    public static final String EXTRA_FEED = TopicMessagesFeed.class.getName() + "EXTRA_FEED";

    public static final Parcelable.Creator<TopicMessagesFeed> CREATOR = new ParcelCreator(11);

    public final int groupType;
    public final String topicId;
    public final String topicUid;
    public final boolean archived;
    public final boolean parseCommerceLinks;
    /**
     * Not set by the constructor. Null or empty leaves sortOrder out of the query, and it may be
     * assigned at any time before buildUrl.
     */
    public String sortOrder;

    public TopicMessagesFeed(
            Account account,
            int groupType,
            String topicId,
            String topicUid,
            boolean archived,
            boolean parseCommerceLinks,
            int pageNumber, int pageSize) {
        super(account, pageNumber, pageSize);
        this.groupType = groupType;
        this.topicId = topicId;
        this.topicUid = topicUid;
        this.archived = archived;
        this.parseCommerceLinks = parseCommerceLinks;
    }

    public TopicMessagesFeed(Parcel parcel) {
        super(parcel);
        // groupType arrives as its GroupTypeCodec string code and is parsed back to an int.
        groupType = CommonUtils.parseIntOrDefault(parcel.readString());
        topicId = parcel.readString();
        topicUid = parcel.readString();
        archived = parcel.readInt() != 0;
        parseCommerceLinks = parcel.readInt() != 0;
        sortOrder = parcel.readString();
    }

    @Override
    public final void buildUrl(Uri.Builder commandUri, Request.Builder builder) {
        commandUri.appendEncodedPath("Community/api/v2/topics");
        commandUri.appendQueryParameter("groupType", CommonUtils.groupTypeName(groupType));
        commandUri.appendQueryParameter("includeHidden", Boolean.TRUE.toString());
        // Archived topics are addressed only by uid. A missing uid stops the build with a
        // CommandExecutionException naming the group type label and topicId, before any URL is set
        // on the request.
        if (archived) {
            if (!TextUtils.isEmpty(topicUid)) {
                commandUri.appendPath("uid").appendPath(topicUid);
            } else {
                throw new CommandExecutionException(
                        "Uid is NULL or EMPTY for archived topic: " + GroupTypeCodec.toLabel(groupType) + "/" + topicId);
            }
            // Example: uid "u" gives Community/api/v2/topics/uid/u/messages/archived, and a live
            // topic "t" gives Community/api/v2/topics/id/t/messages.
            commandUri.appendEncodedPath("messages/archived");
        } else {
            // topicId is encoded as one path segment, and a live topic never uses topicUid.
            commandUri.appendPath("id").appendPath(topicId);
            commandUri.appendEncodedPath("messages");
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            commandUri.appendQueryParameter("sortOrder", sortOrder);
        }
        if (parseCommerceLinks) {
            commandUri.appendQueryParameter("parseCommerceLinks", Boolean.TRUE.toString());
        }
        appendPagingParams(commandUri);
        builder.url(commandUri.build().toString());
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
    public final void deliverResult(FeedPage page, int resultCode, Bundle data) {
        data.putParcelable(EXTRA_FEED, page);
        ResultStatus.SUCCESS.writeToBundle(resultCode, data);
    }

    @Override
    public final int parseResponse(JsonReader reader, SimpleDateFormat sdf, FeedPage feed) throws IOException {
        reader.beginObject();
        int itemCount = 0;
        // Keys other than "Messages" are skipped, and with no such key zero is returned.
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Messages" -> itemCount = parseList(reader, sdf, feed);
                default -> reader.skipValue();
            }
        }
        reader.endObject();
        return itemCount;
    }

    @Override
    public final Parcelable parseItem(JsonReader reader, SimpleDateFormat sdf, int num) throws IOException {
        // Unlike RepliesFeed, no message is filtered out here.
        return ResponseParsers.readMessage(reader, sdf, FieldParser.DEFAULT_PARSER);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order mirrors the Parcel constructor, with sortOrder last.
        dest.writeString(GroupTypeCodec.toCode(groupType));
        dest.writeString(topicId);
        dest.writeString(topicUid);
        dest.writeBoolean(archived);
        dest.writeBoolean(parseCommerceLinks);
        dest.writeString(sortOrder);
    }

}
