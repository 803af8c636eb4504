/*
 * Requests the groups the account has joined. It merges the "JoinedGroups" and "PrivateGroups"
 * arrays of the response into one page, keeping only the first occurrence of each groupId. It adds
 * no state beyond the account and paging fields, so its parcel form is that of its superclass.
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
import java.util.HashSet;

import app.bridge.status.ResultStatus;
import app.feed.model.FeedPage;
import app.feed.model.Group2;
import okhttp3.Request;

public class JoinedGroupsFeed extends PagedCommand {
    public static final String EXTRA_FEED = JoinedGroupsFeed.class.getName() + "EXTRA_FEED";

    public static final android.os.Parcelable.Creator<JoinedGroupsFeed> CREATOR = new ParcelCreator(10);

    public JoinedGroupsFeed(Account account, int pageNumber, int pageSize) {
        super(account, pageNumber, pageSize);
    }

    public JoinedGroupsFeed(Parcel parcel) {
        super(parcel);
    }

    @Override
    public final void buildUrl(Uri.Builder commandUri, Request.Builder builder) {
        commandUri.appendEncodedPath("Community/api/v2/groups/user/joined");
        appendPagingParams(commandUri);
        builder.url(commandUri.build().toString());
    }

    @Override
    public final boolean isArchivable() {
        // Unlike the other feeds here, this one reports itself as not archivable.
        return false;
    }

    @Override
    public final Class<?> getResponseClass() {
        return Group2.class;
    }

    @Override
    public void deliverResult(FeedPage page, int resultCode, Bundle data) {
        data.putParcelable(EXTRA_FEED, page);
        ResultStatus.SUCCESS.writeToBundle(resultCode, data);
    }

    @Override
    public final int parseResponse(JsonReader reader, SimpleDateFormat sdf, FeedPage feed) throws IOException {
        // The id set lives for one response only, so duplicates are removed within a page but not
        // across pages.
        HashSet<String> mGroupIds = new HashSet<>();
        int count = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "JoinedGroups":
                case "PrivateGroups": {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Positions run across pages: on page 2 with pageSize 20, the third item
                        // gets num 22. count also rises for nulls and duplicates, so positions and
                        // the returned count reflect raw entries.
                        int num = (pageNumber - 1) * pageSize + count;
                        Group2 item = ResponseParsers.readGroup(reader, sdf, num, null);
                        // A null group is dropped, as is any group whose groupId was already seen
                        // in either array.
                        if (item != null && !mGroupIds.contains(item.groupId)) {
                            mGroupIds.add(item.groupId);
                            feed.addItem(item);
                        }
                        count++;
                    }
                    reader.endArray();
                    break;
                }
                default: {
                    reader.skipValue();
                    break;
                }
            }
        }
        reader.endObject();
        return count;
    }

    @Override
    public final Parcelable parseItem(JsonReader reader, SimpleDateFormat sdf, int num) throws IOException {
        // Reads one group with no category, and no deduplication happens here.
        return ResponseParsers.readGroup(reader, sdf, num, null);
    }
}
