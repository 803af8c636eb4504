/*
 * Fetches, page by page, the topics related to a given topic from the community topics API.
 * buildUrl picks the path from topic.pinned: a pinned topic is addressed by shortTitle under
 * archived/uid, and any other by subtitle under id, both ending in "related". parseResponse reads
 * the "Topics" array through the inherited parseList. parseList parses each element with
 * ResponseParsers.readTopic into a Topic2. deliverResult stores the FeedPage under EXTRA_FEED with
 * a SUCCESS status.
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
import app.feed.model.FeedPage;
import app.feed.model.Group2;
import app.feed.model.Topic2;
import com.zennezo.utils.ParcelWebUriUtils;
import okhttp3.Request;

public final class TopicFeedRequest extends PagedCommand {

    public static final String EXTRA_FEED =
            TopicFeedRequest.class.getName() + "EXTRA_FEED";

    public final Topic2 topic;
    public final Group2 filter;

    public static final Parcelable.Creator<TopicFeedRequest> CREATOR =
            new ParcelCreator(16);

    public TopicFeedRequest(Account account, Topic2 topic, Group2 filter) {
        super(account, Integer.MAX_VALUE, 0);
        this.topic = topic;
        this.filter = filter;
    }

    public TopicFeedRequest(Parcel in) {
        super(in);
        topic = ParcelWebUriUtils.readNullableParcelable(in, Topic2.class.getClassLoader(), Topic2.class);
        filter = ParcelWebUriUtils.readNullableParcelable(in, Group2.class.getClassLoader(), Group2.class);
    }

    @Override
    public final void buildUrl(Uri.Builder uriBuilder, Request.Builder requestBuilder) {
        uriBuilder.appendEncodedPath("Community/api/v2/topics");
        // Example: a pinned topic with shortTitle "x" gives
        // <base>/Community/api/v2/topics/archived/uid/x/related, and an unpinned one with subtitle
        // "42" gives .../topics/id/42/related.
        if (topic.pinned) {
            // archived/uid is added as two literal segments, while shortTitle is escaped by
            // appendPath, so a "/" in it stays inside one segment.
            uriBuilder.appendEncodedPath("archived/uid").appendPath(topic.shortTitle);
        } else {
            uriBuilder.appendPath("id").appendPath(topic.subtitle);
        }
        uriBuilder.appendPath("related");
        String url = uriBuilder.build().toString();
        requestBuilder.url(url);
    }

    @Override
    public final boolean isArchivable() {
        return true;
    }

    @Override
    public final Class<?> getResponseClass() {
        return Topic2.class;
    }

    @Override
    public final void deliverResult(FeedPage feed, int statusCode, Bundle result) {
        result.putParcelable(EXTRA_FEED, feed);
        ResultStatus.SUCCESS.writeToBundle(statusCode, result);
    }

    @Override
    public final int parseResponse(JsonReader reader, SimpleDateFormat dateFormat, FeedPage feed) throws IOException {
        int itemCount = 0;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "Topics":
                    // Without a "Topics" field the count stays 0. If the field appears twice, the
                    // later count wins.
                    itemCount = parseList(reader, dateFormat, feed);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        reader.endObject();
        return itemCount;
    }

    @Override
    public final Parcelable parseItem(JsonReader reader, SimpleDateFormat dateFormat, int index) throws IOException {
        // Each element is read with the default field parser, matching the Topic2 type that
        // getResponseClass reports.
        return ResponseParsers.readTopic(reader, dateFormat, FieldParser.DEFAULT_PARSER);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // topic, then filter, follow the superclass data, the same order the parcel constructor
        // reads them. Either may be null.
        super.writeToParcel(dest, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, topic, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, filter, flags);
    }
}
