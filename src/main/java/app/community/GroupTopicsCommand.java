/*
 * Fetches one page of topics for a community group and returns it as a FeedPage. buildUrl
 * addresses the group by its id and adds the group type, the archive and hidden flags, and the
 * inherited paging parameters. parseResponse takes the "Topics" array from the reply and passes it
 * to the inherited list parser. onItemParsed then tags each parsed topic's content with an author
 * role derived from the group.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import com.zennezo.utils.ParcelWebUriUtils;

import app.feed.model.FeedPage;
import app.feed.model.Group2;
import app.feed.model.Topic2;
import app.consent2.CommonUtils;
import app.bridge.status.ResultStatus;
import app.util.AbstractEncoder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import okhttp3.Request;

public final class GroupTopicsCommand extends PagedCommand {

    /**
     * Built from the fully qualified class name with no separator, giving
     * "app.community.GroupTopicsCommandEXTRA_FEED".
     */
    public static final String FEED_EXTRA_KEY = GroupTopicsCommand.class.getName() + "EXTRA_FEED";
    public static final Creator<GroupTopicsCommand> CREATOR = new ParcelCreator(21);

    public final Group2 group;

    public GroupTopicsCommand(Account account, Group2 group, int limit, int offset) {
        super(account, limit, offset);
        this.group = group;
    }

    public GroupTopicsCommand(Parcel in) {
        super(in);
        // The group is parceled as nullable, but buildUrl dereferences it, so a command without a
        // group cannot build its request.
        this.group = ParcelWebUriUtils.readNullableParcelable(in, Group2.class.getClassLoader(), Group2.class);
    }

    @Override
    public boolean isArchivable() {
        return true;
    }

    @Override
    public void buildUrl(Uri.Builder builder, Request.Builder request) {
        // groupType is sent as a name from CommonUtils.groupTypeName. Archived and hidden topics
        // are always requested, both with the literal value "true".
        Uri.Builder uri = builder.appendEncodedPath("Community/api/v3/public/groups/uid")
                // The group's guid (groups/uid/{guid}, as GroupDiscussionsCommand builds it).
                .appendPath(group.groupId)
                .appendEncodedPath("topics")
                .appendQueryParameter("groupType", CommonUtils.groupTypeName(group.groupType))
                .appendQueryParameter("includeArchived", Boolean.TRUE.toString())
                .appendQueryParameter("includeHidden", Boolean.TRUE.toString());

        appendPagingParams(uri);

        request.url(uri.build().toString());
    }

    @Override
    public Class<Topic2> getResponseClass() {
        return Topic2.class;
    }

    @Override
    public void deliverResult(FeedPage feedPage, int statusCode, Bundle out) {
        out.putParcelable(FEED_EXTRA_KEY, feedPage);
        ResultStatus.SUCCESS.writeToBundle(statusCode, out);
    }

    @Override
    public int parseResponse(JsonReader reader, SimpleDateFormat dateFormat, FeedPage feedPage) throws IOException {
        // Only the "Topics" member is parsed and every other member is skipped, so a reply without
        // it yields 0 items and leaves the page untouched.
        reader.beginObject();
        int items = 0;
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "Topics":
                    items = parseList(reader, dateFormat, feedPage);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return items;
    }

    @Override
    public Parcelable parseItem(JsonReader reader, SimpleDateFormat dateFormat, int position) throws IOException {
        return ResponseParsers.readTopic(reader, dateFormat, FieldParser.DEFAULT_PARSER);
    }

    @Override
    public void onItemParsed(Parcelable topic) {
        Topic2 t2 = (Topic2) topic;
        // The cast assumes the item came from parseItem, whose ResponseParsers.readTopic produces
        // a Topic2.
        AbstractEncoder.assignAuthorRole(t2.content, group);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the base fields so it lines up with the read order of the Parcel
        // constructor.
        ParcelWebUriUtils.writeNullableParcelable(out, group, flags);
    }
}
