/*
 * Fetches the featured topics of one community group, identified by GUID, always as page 1 with
 * three items. The response is an object rather than a bare array, so parseResponse replaces the
 * base parsing. The "Topics" array fills the FeedPage, and the "Group" object goes into the group
 * field. deliverResult then wraps both into an ItemList under EXTRA_FEATURED_DISCUSSIONS.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import app.ads2.ItemList;
import app.bridge.status.ResultStatus;
import app.feed.model.FeedPage;
import app.feed.model.Group2;
import app.feed.model.Topic2;

import com.zennezo.commons.net.CommandExecutionException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import okhttp3.Request;

public final class GroupDiscussionsCommand extends PagedCommand {

    // Output
    public static final String EXTRA_FEATURED_DISCUSSIONS =
            GroupDiscussionsCommand.class.getName() + "EXTRA_FEATURED_DISCUSSIONS";

    public static final Parcelable.Creator<GroupDiscussionsCommand> CREATOR =
            new ParcelCreator(7);

    public final String groupGuid;
    /**
     * Filled by parseResponse and read by deliverResult. It is not parceled, so a command rebuilt
     * from a Parcel has it null until a response is parsed.
     */
    public Group2 group;

    public GroupDiscussionsCommand(Account account, @NonNull String groupGuid) {
        super(account, 1, 3);
        this.groupGuid = groupGuid;
        // A null or empty guid throws CommandExecutionException. The Parcel constructor does not
        // repeat this check.
        if (TextUtils.isEmpty(groupGuid)) {
            throw new CommandExecutionException("Group guid is empty");
        }
    }

    public GroupDiscussionsCommand(Parcel in) {
        super(in);
        groupGuid = in.readString();
    }

    @Override
    public final void buildUrl(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder reqBuilder) {
        // With guid "abc" the builder gains
        // .../Community/api/v2/groups/uid/abc/topics/tagged?tags=featured&pageNumber=1&pageSize=3.
        // The guid goes through appendPath, so it is encoded.
        uriBuilder.appendEncodedPath("Community/api/v2/groups/uid")
                .appendPath(groupGuid)
                .appendEncodedPath("topics/tagged")
                .appendQueryParameter("tags", "featured");
        appendPagingParams(uriBuilder);
        reqBuilder.url(uriBuilder.build().toString());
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
    public final void deliverResult(FeedPage feedPage, int versionCode, @NonNull Bundle result) {
        ItemList il = new ItemList();
        il.entity = group;
        il.items = feedPage.getItems();
        result.putParcelable(EXTRA_FEATURED_DISCUSSIONS, il);
        ResultStatus.SUCCESS.writeToBundle(versionCode, result);
    }

    @Override
    public final int parseResponse(JsonReader reader, SimpleDateFormat dateFormat, FeedPage feedPage)
            throws IOException {
        reader.beginObject();
        // Stays 0 when the response has no "Topics" key. PagedCommand compares the returned count
        // with pageSize to set hasMore.
        int totalGuides = 0;
        while (reader.hasNext()) {
            final String name = reader.nextName();
            switch (name) {
                case "Topics": {
                    totalGuides = parseList(reader, dateFormat, feedPage);
                    break;
                }
                case "Group": {
                    group = ResponseParsers.readGroup(reader, dateFormat, 0, null);
                    break;
                }
                default:
                    // Unknown keys are skipped so the reader stays positioned for the next name.
                    reader.skipValue();
                    break;
            }
        }
        // The count reflects every Topics element read, including elements parseItem returned null
        // for.
        reader.endObject();

        return totalGuides;
    }

    @Override
    public final Parcelable parseItem(
            JsonReader reader,
            SimpleDateFormat dateFormat,
            int index) throws IOException {
        return ResponseParsers.readTopic(reader, dateFormat, FieldParser.DEFAULT_PARSER);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the paging fields that super writes, matching the read order in the Parcel
        // constructor.
        dest.writeString(groupGuid);
    }
}
