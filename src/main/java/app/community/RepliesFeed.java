/*
 * Fetches a page of replies to one message, oldest first, with hidden replies included.
 * parseResponse passes the "Replies" array to the inherited parseList and returns its count.
 * parseItem reads a single reply and returns null for the message whose id equals messageId.
 * onItemParsed sets an item's author role from group. Unlike MessageTreeFeed, the result is a flat
 * list with no grouping by thread.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import java.io.IOException;
import java.text.SimpleDateFormat;

import app.bridge.status.ResultStatus;
import app.consent2.CommonUtils;
import app.feed.model.FeedPage;
import app.feed.model.GroupTypeCodec;
import app.feed.model.Group2;
import app.feed.model.Message2;
import app.util.AbstractEncoder;
import com.zennezo.utils.ParcelWebUriUtils;
import okhttp3.Request;

public final class RepliesFeed extends PagedCommand {
    public static final String FEED = RepliesFeed.class.getName() + ".FEED";

    public static final Parcelable.Creator<app.community.RepliesFeed> CREATOR = new ParcelCreator(13);

    public final int groupType;
    public final Group2 group;
    public final String messageId;
    public final boolean parseCommerceLinks;

    public RepliesFeed(
            Account account,
            int groupType,
            Group2 group,
            String messageId,
            boolean parseCommerceLinks,
            int pageNumber,
            int pageSize) {
        super(account, pageNumber, pageSize);
        this.groupType = groupType;
        this.group = group;
        this.messageId = messageId;
        this.parseCommerceLinks = parseCommerceLinks;
    }

    public RepliesFeed(Parcel in) {
        super(in);
        // groupType is parceled as its GroupTypeCodec string code and parsed back to an int, and
        // the read order must match writeToParcel.
        groupType = CommonUtils.parseIntOrDefault(in.readString());
        group = ParcelWebUriUtils.readNullableParcelable(in, Group2.class.getClassLoader(), Group2.class);
        messageId = in.readString();
        parseCommerceLinks = in.readInt() != 0;
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder requestBuilder) {
        // appendPath encodes messageId as a single path segment. The optional parseCommerceLinks
        // flag is sent only when it is true.
        builder.appendEncodedPath("Community/api/v2/messages/id").appendPath(messageId)
            .appendEncodedPath("replies")
            .appendQueryParameter("groupType", CommonUtils.groupTypeName(groupType))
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
    public final void deliverResult(FeedPage feed, int resultCode, Bundle data) {
        // The page goes under FEED, and the success status is written with resultCode into the
        // same bundle.
        data.putParcelable(FEED, feed);
        ResultStatus.SUCCESS.writeToBundle(resultCode, data);
    }

    @Override
    public final int parseResponse(JsonReader reader, SimpleDateFormat sdf, FeedPage feed) throws IOException {
        // If the response has no "Replies" key, zero is returned and this method adds nothing to
        // the page.
        int counter = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Replies":
                    counter = parseList(reader, sdf, feed);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return counter;
    }

    @Override
    public final Parcelable parseItem(JsonReader reader, SimpleDateFormat sdf, int num) throws IOException {
        Message2 reply = ResponseParsers.readMessage(reader, sdf, FieldParser.DEFAULT_PARSER);
        // Each reply must have a non-null messageId, because a null one here makes equals throw.
        if (reply != null && reply.messageId.equals(messageId)) {
            reply = null;
        }
        return reply;
    }

    @Override
    public final void onItemParsed(Parcelable item) {
        // The cast to Message2 means only message items may reach this method.
        AbstractEncoder.assignAuthorRole(((Message2) item).author, group);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(GroupTypeCodec.toCode(groupType));
        ParcelWebUriUtils.writeNullableParcelable(dest, group, flags);
        dest.writeString(messageId);
        dest.writeBoolean(parseCommerceLinks);
    }
}
