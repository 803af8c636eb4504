/*
 * Fetches the super posts of one group, identified by groupUid, and reads each item as a Topic2
 * that is marked featured before it joins the page. deliverResult returns the page in the result
 * bundle under SUPER_POSTS_EXTRA with a success status.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import app.bridge.status.ResultStatus;
import app.feed.model.FeedPage;
import app.feed.model.Topic2;

import java.io.IOException;
import java.text.SimpleDateFormat;
import okhttp3.Request;

public final class SuperPostsCommand extends PagedCommand {
    public static final String SUPER_POSTS_EXTRA =
            SuperPostsCommand.class.getName() + "EXTRA_SUPER_POSTS";

    public static final Parcelable.Creator<SuperPostsCommand> CREATOR = new ParcelCreator(17);

    public final String groupUid;

    public SuperPostsCommand(Account account, String groupUid) {
        // Page number and page size are both Integer.MAX_VALUE. buildUrl never appends paging
        // parameters, so these values do not reach the URL.
        super(account, Integer.MAX_VALUE, Integer.MAX_VALUE);
        this.groupUid = groupUid;
    }

    public SuperPostsCommand(Parcel in) {
        super(in);
        groupUid = in.readString();
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder requestBuilder) {
        Uri.Builder forumBuilder = builder.appendEncodedPath(
                "Community/api/v2/groups/uid/" + groupUid + "/topics/superposts");
        requestBuilder.url(forumBuilder.build().toString());
    }

    @Override
    public final boolean isArchivable() {
        return true;
    }

    @Override
    public final Class getResponseClass() {
        return Topic2.class;
    }

    @Override
    public final void deliverResult(FeedPage data, int requestId, Bundle extras) {
        extras.putParcelable(SUPER_POSTS_EXTRA, data);
        ResultStatus.SUCCESS.writeToBundle(requestId, extras);
    }

    @Override
    public final Parcelable parseItem(JsonReader reader, SimpleDateFormat dateFormat,
            int position) throws IOException {
        Topic2 item = ResponseParsers.readTopic(reader, dateFormat,
                FieldParser.DEFAULT_PARSER);
        // Every item from this endpoint is marked featured after parsing, whatever readTopic set.
        item.featured = true;
        return item;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Base fields first, then groupUid, matching the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(groupUid);
    }
}
