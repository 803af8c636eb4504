/*
 * Fetches one community group by id through the paged command machinery, fixed at page 1 with page
 * size 0. buildUrl appends the id as a path segment. parseResponse reads the whole body as a
 * single group into the feed page. deliverResult puts that page in the bundle under
 * GROUP_EXTRA_FEED with a success status.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.text.SimpleDateFormat;

import app.bridge.status.ResultStatus;
import app.feed.model.FeedPage;
import app.feed.model.Group2;
import okhttp3.Request;

final public class GroupDetailRequest extends PagedCommand {
    public static final String GROUP_EXTRA_FEED = GroupDetailRequest.class.getName() + ".EXTRA_FEED";
    public static final Parcelable.Creator<GroupDetailRequest> CREATOR = new ParcelCreator(27);
    public final String groupId;

    public GroupDetailRequest(@Nullable Account account, @NonNull String groupId) {
        // Fixed paging values, since the body holds one group rather than a list.
        super(account, 1, 0);
        this.groupId = groupId;
    }

    @NonNull
    @Override
    public Class getResponseClass() {
        return Group2.class;
    }

    @Override
    public boolean isArchivable() {
        return true;
    }

    @Override
    public void buildUrl(@NonNull Uri.Builder ub, @NonNull Request.Builder rb) {
        // appendPath encodes the id, so a character such as '/' in it cannot add extra path
        // segments.
        final Uri result = ub
                .appendEncodedPath("Community/api/v1/groups/id")
                .appendPath(this.groupId)
                .build();
        rb.url(result.toString());
    }

    @Override
    public void deliverResult(@NonNull FeedPage feed, int requestId, @NonNull Bundle result) {
        result.putParcelable(GROUP_EXTRA_FEED, feed);
        ResultStatus.SUCCESS.writeToBundle(requestId, result);
    }

    @Override
    public int parseResponse(@NonNull JsonReader reader, @NonNull SimpleDateFormat format, @NonNull FeedPage feed) throws IOException {
        // Returns the number of items added: 1 when a group was read, 0 when readGroup returned
        // null.
        int result = 0;
        final Group2 group = ResponseParsers.readGroup(reader, format, 0, null);
        if (group != null) {
            feed.addItem(group);
            result = 1;
        }
        return result;
    }

    @Override
    public Parcelable parseItem(@NonNull JsonReader reader, @NonNull SimpleDateFormat format, int position) throws IOException {
        // Uses the same group reader as parseResponse, with the item's position passed through.
        return ResponseParsers.readGroup(reader, format, position, null);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state goes first, then groupId, mirroring the parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.groupId);
    }

    /**
     * Reads a GroupDetailRequest from parcel.
     *
     * @param parcel The parcel.
     */
    public GroupDetailRequest(@NonNull Parcel parcel) {
        super(parcel);
        this.groupId = parcel.readString();
    }
}
