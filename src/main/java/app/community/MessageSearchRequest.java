/*
 * Searches messages inside one topic. buildUrl picks an endpoint and a topic key from the topic,
 * then adds its group type and the shared search parameters. The list parser fills the page with
 * messages read by parseItem, and onItemParsed gives each message's author a role based on the
 * group. Topic and group travel in the parcel as nullable parcelables after the base fields.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.utils.ParcelWebUriUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;

import app.consent2.CommonUtils;
import app.feed.model.FeedPage;
import app.feed.model.Group2;
import app.feed.model.Message2;
import app.feed.model.Topic2;
import app.log.CrashLog;
import app.util.AbstractEncoder;
import okhttp3.Request;

final public class MessageSearchRequest extends BaseSearchRequest {
    public static final Parcelable.Creator<MessageSearchRequest> CREATOR = new CommandParcelCreator2(4);
    public final Topic2 topic;
    public final Group2 group;

    static {
        CrashLog.getClassName(MessageSearchRequest.class);
    }

    public MessageSearchRequest(
            @Nullable Account account,
            @NonNull Topic2 topic,
            @NonNull Group2 group,
            @NonNull String query,
            int pageNumber,
            int pageSize) {
        super(account, query, pageNumber, pageSize);
        this.topic = topic;
        this.group = group;
    }

    @NonNull
    @Override
    public Class getResponseClass() {
        return Message2.class;
    }

    @Override
    public boolean isArchivable() {
        return true;
    }

    @Override
    public void buildUrl(@NonNull Uri.Builder ub, @NonNull Request.Builder rb) {
        final Uri.Builder ab = ub.appendEncodedPath("Community/api/v1/messages/search");
        final Topic2 topic = this.topic;
        // Pinned topics use the archived sub-path keyed by topicUid, taken from shortTitle; other
        // topics use topicId, taken from subtitle.
        if (topic.pinned) {
            ab.appendPath("archived");
            ab.appendQueryParameter("topicUid", topic.shortTitle);
        } else {
            ab.appendQueryParameter("topicId", topic.subtitle);
        }
        ab.appendQueryParameter("groupType", CommonUtils.groupTypeName(topic.groupType));
        // Called last, so q, the paging parameters and forceQuery follow the topic and group type
        // parameters.
        super.appendQueryParams(ab);
        final Uri result = ab.build();
        rb.url(result.toString());
    }

    @Override
    public int parseResponse(@NonNull JsonReader reader, @NonNull SimpleDateFormat format, @NonNull FeedPage feed) throws IOException {
        // The body goes straight to the shared list parser; this class does not set correctedQuery
        // or usingDefaultResult itself.
        return parseList(reader, format, feed);
    }

    @Override
    public Parcelable parseItem(@NonNull JsonReader reader, @NonNull SimpleDateFormat format, int position) throws IOException {
        // The position is not used here; each message is read with the default field parser.
        return ResponseParsers.readMessage(reader, format, FieldParser.DEFAULT_PARSER);
    }

    @Override
    public void onItemParsed(@NonNull Parcelable item) {
        final Message2 message = (Message2) item;
        // Applied to each item the list parser reports, using the group given at construction.
        AbstractEncoder.assignAuthorRole(message.author, this.group);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // These nullable writes pair with readNullableParcelable in the constructor, in the same
        // order: topic, then group.
        ParcelWebUriUtils.writeNullableParcelable(dest, this.topic, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.group, flags);
    }
    /**
     * Reads a MessageSearchRequest from parcel.
     * @param parcel The parcel.
     */
    public MessageSearchRequest(@NonNull Parcel parcel) {
        super(parcel);
        this.topic = ParcelWebUriUtils.readNullableParcelable(parcel, Topic2.class.getClassLoader(), Topic2.class);
        this.group = ParcelWebUriUtils.readNullableParcelable(parcel, Group2.class.getClassLoader(), Group2.class);
    }
}
