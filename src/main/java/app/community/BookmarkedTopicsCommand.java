/*
 * Requests one page of the user's bookmarked topics, archived ones included, and reads each JSON
 * item as a Topic2 with the default field parser. buildUrl sets the path and paging query,
 * parseItem turns each element into an item, and deliverResult puts the finished page into the
 * result bundle under EXTRA_FEED with a success status.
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

public class BookmarkedTopicsCommand extends PagedCommand {

    public static final String EXTRA_FEED = BookmarkedTopicsCommand.class.getName() + "EXTRA_FEED";

    public static final Parcelable.Creator<BookmarkedTopicsCommand> CREATOR = new ParcelCreator(20);

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder requestBuilder) {
        Uri.Builder bookmarkBuilder = builder.appendEncodedPath("Community/api/v1/topics/bookmarked")
                .appendQueryParameter("includeArchived",
                        Boolean.TRUE.toString());
        // The paging parameters come from the page number and size given to the constructor, and
        // they follow includeArchived on the same builder.
        appendPagingParams(bookmarkBuilder);
        requestBuilder.url(bookmarkBuilder.build().toString());
    }

    @Override
    public final boolean isArchivable() {
        return false;
    }

    @Override
    public final Class getResponseClass() {
        return Topic2.class;
    }

    @Override
    public void deliverResult(FeedPage data, int requestId, Bundle extras) {
        // Callers read the page back from this same bundle by EXTRA_FEED, next to the status
        // written for requestId.
        extras.putParcelable(EXTRA_FEED, data);
        ResultStatus.SUCCESS.writeToBundle(requestId, extras);
    }

    @Override
    public final Parcelable parseItem(JsonReader reader, SimpleDateFormat dateFormat, int position) throws IOException {
        // Each element is read as a full topic and returned unchanged, unlike the super-posts
        // command, which marks its items afterwards.
        return ResponseParsers.readTopic(reader, dateFormat, FieldParser.DEFAULT_PARSER);
    }

    public BookmarkedTopicsCommand(Account account, int pageNumber, int pageSize) {
        super(account, pageNumber, pageSize);
    }

    public BookmarkedTopicsCommand(Parcel in) {
        super(in);
    }
}
