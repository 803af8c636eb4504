/*
 * Builds and parses a paged topic search limited to one group. The account, query and paging
 * values go to the base request, which also parcels them. This class adds the group, sends its id
 * and type name as query parameters, and parses each list item as a topic. It then assigns author
 * roles on that topic's content using the same group.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import java.io.IOException;
import java.text.SimpleDateFormat;

import app.consent2.CommonUtils;
import app.feed.model.FeedPage;
import app.feed.model.Group2;
import app.feed.model.Topic2;
import app.log.CrashLog;
import app.util.AbstractEncoder;
import com.zennezo.utils.ParcelWebUriUtils;
import okhttp3.Request;

public final class TopicsSearchRequest extends BaseSearchRequest {

    public static final Parcelable.Creator<TopicsSearchRequest> CREATOR;

    public final Group2 group;

    static {
        CREATOR = new CommandParcelCreator2(5);
    }

    public TopicsSearchRequest(Account account, Group2 group, String queryString, int startPageIndex, int pageSize) {
        super(account, queryString, startPageIndex, pageSize);
        this.group = group;
    }

    public TopicsSearchRequest(Parcel in) {
        super(in);
        // Read after the base fields, matching the order writeToParcel writes them; the group may
        // come back null.
        this.group = ParcelWebUriUtils.readNullableParcelable(in, Group2.class.getClassLoader(), Group2.class);
    }

    @Override
    public final void buildUrl(Uri.Builder uriBuilder, Request.Builder requestBuilder) {
        Uri.Builder builder = uriBuilder.appendEncodedPath("Community/api/v1/topics/search");
        // The group is dereferenced here, so building the URL needs a non-null group even though
        // the parcel format accepts null.
        builder.appendQueryParameter("groupId", group.groupId);
        builder.appendQueryParameter("groupType", CommonUtils.groupTypeName(group.groupType));
        appendQueryParams(builder);
        requestBuilder.url(builder.build().toString());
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
    public final int parseResponse(JsonReader in, SimpleDateFormat simpleDateFormat, FeedPage feedPage) throws IOException {
        return parseList(in, simpleDateFormat, feedPage);
    }

    @Override
    public final Parcelable parseItem(JsonReader in, SimpleDateFormat simpleDateFormat, int feedViewHolderType) throws IOException {
        return ResponseParsers.readTopic(in, simpleDateFormat, FieldParser.DEFAULT_PARSER);
    }

    @Override
    public final void onItemParsed(Parcelable value) {
        // The cast relies on parseItem returning the topics read by readTopic.
        AbstractEncoder.assignAuthorRole(((Topic2)value).content, group);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, group, flags);
    }
}
