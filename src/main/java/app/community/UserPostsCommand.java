/*
 * Fetches one page of community posts from the users/posts endpoint over a window of days and
 * returns it as a FeedPage. buildUrl sends the day window along with the inherited paging
 * parameters. parseResponse walks the "Posts" array itself, reading each post's "Topic" and adding
 * it to the page. deliverResult stores the page in the result Bundle under FEED_KEY.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import app.feed.model.FeedPage;
import app.feed.model.Topic2;
import app.bridge.status.ResultStatus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import okhttp3.Request;

public final class UserPostsCommand extends PagedCommand {
    public static final Creator<UserPostsCommand> CREATOR = new ParcelCreator(22);

    public static final String FEED_KEY = UserPostsCommand.class.getName() + ".FEED";

    /**
     * Fixed at 14 by the account constructor and carried through the parcel, so a restored command
     * keeps the window it was created with.
     */
    public final int days;

    public UserPostsCommand(Account account, int limit, int offset) {
        super(account, limit, offset);
        this.days = 14;
    }

    public UserPostsCommand(Parcel in) {
        super(in);
        this.days = in.readInt();
    }

    @Override
    public boolean isArchivable() {
        // Unlike the group-topics and deep-link commands, this request is not marked archivable.
        return false;
    }

    @Override
    public void buildUrl(Uri.Builder builder, Request.Builder request) {
        // With the default window the URL ends in users/posts?days=14, followed by the paging
        // parameters.
        Uri.Builder uri = builder.appendEncodedPath("Community/api/v2/users/posts")
                .appendQueryParameter("days", String.valueOf(days));
        appendPagingParams(uri);
        request.url(uri.build().toString());
    }

    @Override
    public Class<Topic2> getResponseClass() {
        return Topic2.class;
    }

    @Override
    public void deliverResult(FeedPage feedPage, int resultCode, Bundle out) {
        out.putParcelable(FEED_KEY, feedPage);
        ResultStatus.SUCCESS.writeToBundle(resultCode, out);
    }

    @Override
    public int parseResponse(JsonReader reader, SimpleDateFormat dateFormat, FeedPage feedPage) throws IOException {
        int total = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            String nextName = reader.nextName();
            switch (nextName) {
                case "Posts":
                    // Each array element is an object that wraps the topic, and its members other
                    // than "Topic" are skipped.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String n2 = reader.nextName();
                            switch (n2) {
                                case "Topic":
                                    Topic2 topic = ResponseParsers.readTopic(reader, dateFormat, FieldParser.DEFAULT_PARSER);
                                    // A null topic is not added, but total still counts it, so the
                                    // return value is the number of Topic members seen rather than
                                    // the number of items added. For example, three posts with one
                                    // null topic give two items and a total of 3.
                                    if (topic != null) {
                                        feedPage.addItem(topic);
                                    }
                                    ++total;
                                    break;
                                default:
                                    reader.skipValue();
                                    break;
                            }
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
        reader.endObject();
        // A reply without "Posts" returns 0 and leaves the page empty.
        return total;
    }

    @Override
    public Parcelable parseItem(JsonReader reader, SimpleDateFormat dateFormat, int position) throws IOException {
        return ResponseParsers.readTopic(reader, dateFormat, FieldParser.DEFAULT_PARSER);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the base fields to match the readInt in the Parcel constructor.
        out.writeInt(days);
    }
}
