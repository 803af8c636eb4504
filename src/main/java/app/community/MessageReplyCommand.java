/*
 * Sends a reply in a community discussion as a JSON POST and turns the server's message reply into
 * a Bundle result. buildUrl requires a signed-in user uid, composes HTML content through
 * MiscHelpers (which reports upload progress back through onProgress), and picks TopicId over
 * MessageId as the reply target. On the response side, parseBody resets the three position fields,
 * ResponseParsers.readMessage is given this object as its FieldParser, and parseField collects the
 * Position values. deliverResult then packs the message and a PositionData into the Bundle. The
 * command is Parcelable, so the Parcel constructor must read in writeToParcel's order.
 */
package app.community;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.bridge.status.ResultStatus;
import app.feed.model.GroupTypeCodec;
import app.feed.model.Message2;
import app.feed.model.PositionData;
import app.log.CrashLog;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.tracking.TrackingBroadcastReceiver;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.IntListener;
import com.zennezo.utils.MiscHelpers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Request;
import okhttp3.RequestBody;

public class MessageReplyCommand extends CommunityRequest implements IntListener, FieldParser {

    public static final String TAG = CrashLog.getClassName(MessageReplyCommand.class);
    public static final String ENTRY_EXTRA = TAG + ".ENTRY";
    public static final String POSITION_EXTRA = TAG + ".POSITION";

    /**
     * Parcel creator for this command; the Parcel constructor below does the field reading.
     */
    public static final Parcelable.Creator<MessageReplyCommand> CREATOR = new CommandParcelCreator(19);

    public final int groupType;
    public final String discussionId;
    public final String parentId;
    public final String topicId;
    public final String messageId;
    public final CharSequence content;
    public final Uri[] previewUris;
    public final boolean includePreviews;

    /**
     * The three positions start at -1 and are filled by parseField while a response is parsed; -1
     * means the field was not seen.
     */
    public int position = -1;
    public int rootPosition = -1;
    public int replyPosition = -1;

    public MessageReplyCommand(Account account, int groupType, String discussionId, String parentId, String topicId,
                               String messageId, CharSequence content, Uri[] previewUris, boolean includePreviews) {
        super(account);
        this.groupType = groupType;
        this.discussionId = discussionId;
        this.parentId = parentId;
        this.topicId = topicId;
        this.messageId = messageId;
        this.content = content;
        // A null array is replaced by an empty one, so later code can pass it on without a null
        // check.
        this.previewUris = previewUris != null ? previewUris : new Uri[0];
        this.includePreviews = includePreviews;
    }

    public MessageReplyCommand(@NonNull Parcel parcel) {
        super(parcel);
        // Reads in the same order writeToParcel writes after the superclass fields: group type
        // string, the four ids, content, URIs, flag.
        this.groupType = app.consent2.CommonUtils.parseIntOrDefault(parcel.readString());
        this.discussionId = parcel.readString();
        this.parentId = parcel.readString();
        this.topicId = parcel.readString();
        this.messageId = parcel.readString();
        // Reads what TextUtils.writeToParcel wrote, so styled text comes back as a CharSequence
        // rather than a plain String.
        this.content = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        Uri[] uris = parcel.createTypedArray(Uri.CREATOR);
        this.previewUris = uris != null ? uris : new Uri[0];
        this.includePreviews = parcel.readInt() != 0;
    }

    @Override
    public final void buildUrl(@NonNull Uri.Builder uriBuilder,
                               @NonNull Request.Builder requestBuilder) throws JSONException {
        final Context context = this.context;
        final AccountProfile profile = AccountUtil.createProfile(context, account);
        // Without an account the uid is null, which counts as not signed in and stops the request
        // here.
        String userUid = profile.hasAccount() ? profile.getUserUid() : null;
        if (TextUtils.isEmpty(userUid)) {
            throw new CommandExecutionException("Failed to reply: Not authorized");
        }
        final CharSequence message = !TextUtils.isEmpty(content) ? content : "";
        String previewUrl = null;
        // A link preview is looked for only when previews are wanted and there is text; only the
        // first http URL in the message is sent.
        if (!TextUtils.isEmpty(message) && includePreviews) {
            previewUrl = CommonUtils.extractFirstHttpUrl(message);
        }
        // Passing this as the listener routes upload progress from composeHtml to onProgress.
        MiscHelpers helper = new MiscHelpers(context, TAG, this);
        String quotedContent = helper.composeHtml(message, userUid, previewUris, new Uri[0]);
        JSONObject json = new JSONObject();
        json.put("GroupType", app.consent2.CommonUtils.groupTypeName(groupType));
        // Only one target is sent: TopicId when set, otherwise MessageId, and neither when both
        // are empty.
        if (!TextUtils.isEmpty(topicId)) {
            json.put("TopicId", topicId);
        } else if (!TextUtils.isEmpty(messageId)) {
            json.put("MessageId", messageId);
        }
        json.put("Content", quotedContent);
        if (!TextUtils.isEmpty(previewUrl)) {
            JSONArray previewUrls = new JSONArray();
            previewUrls.put(previewUrl);
            json.put("PreviewUrls", previewUrls);
        }
        String body = json.toString();
        uriBuilder.appendEncodedPath("Community/api/v1/messages/reply");
        requestBuilder.url(uriBuilder.toString());
        // JSON body with the shared JsonCommand media type; the request becomes a POST.
        requestBuilder.post(RequestBody.create(body, JsonCommand.JSON_TYPE));
    }

    @Override
    public final boolean isArchivable() {
        return false;
    }

    @Override
    public final void deliverResult(int cookie, @NonNull Bundle out, Object payload) {
        // A null payload, meaning no message was parsed, produces an error status with the same
        // cookie.
        final Message2 reply = (Message2) payload;
        if (reply != null) {
            out.putParcelable(ENTRY_EXTRA, reply);
            final PositionData position = new PositionData(this.position, rootPosition,
                    TextUtils.isEmpty(reply.threadId) ? -1 : replyPosition);
            out.putParcelable(POSITION_EXTRA, position);
            ResultStatus.SUCCESS.writeToBundle(cookie, out);
        } else {
            ResultStatus.ERROR.writeToBundle(cookie, out);
        }
    }

    @Override
    public final Object parseBody(@NonNull JsonReader reader, @NonNull SimpleDateFormat dateFormat) throws IOException {
        // Reset before each parse so that positions missing from this response read -1 instead of
        // keeping values from an earlier run.
        replyPosition = rootPosition = position = -1;
        return ResponseParsers.readMessage(reader, dateFormat, this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        MessageReplyCommand that = (MessageReplyCommand) o;
        // Includes the mutable positions and compares previewUris element by element, so two
        // commands are equal only after parsing the same positions.
        return includePreviews == that.includePreviews &&
                position == that.position &&
                rootPosition == that.rootPosition &&
                replyPosition == that.replyPosition &&
                groupType == that.groupType &&
                Objects.equals(discussionId, that.discussionId) &&
                Objects.equals(parentId, that.parentId) &&
                Objects.equals(topicId, that.topicId) &&
                Objects.equals(messageId, that.messageId) &&
                Objects.equals(content, that.content) &&
                Arrays.equals(previewUris, that.previewUris);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(super.hashCode(),
                groupType,
                discussionId,
                parentId,
                topicId,
                messageId,
                content,
                includePreviews,
                position,
                rootPosition,
                replyPosition);
        // The array is hashed by content, matching the Arrays.equals check in equals.
        result = 31 * result + Arrays.hashCode(previewUris);
        return result;
    }

    @Override
    public final boolean parseField(@NonNull JsonReader reader, @NonNull String item) throws IOException {
        switch (item) {
            case "Position":
                // Each value is stored one lower, so a Position of 3 becomes 2 and a 0 from the
                // server becomes -1, the same as unset; returning true reports that the value was
                // read.
                position = reader.nextInt() - 1;
                return true;
            case "RootPosition":
                rootPosition = reader.nextInt() - 1;
                return true;
            case "ReplyPosition":
                replyPosition = reader.nextInt() - 1;
                return true;
        }
        // Any other field is left unread and reported with false.
        return false;
    }

    @Override
    public final void onProgress(int progressPercent) {
        // Called by MiscHelpers while content is composed; the percent is broadcast together with
        // this discussion and parent id.
        TrackingBroadcastReceiver.sendUploadImagesBroadcast(context, "Discussion_detail",
                discussionId, parentId, progressPercent);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The group type is written as an encoded string; the Parcel constructor parses that
        // string back into an int.
        dest.writeString(GroupTypeCodec.encode(groupType));
        dest.writeString(discussionId);
        dest.writeString(parentId);
        dest.writeString(topicId);
        dest.writeString(messageId);
        TextUtils.writeToParcel(content, dest, flags);
        dest.writeTypedArray(previewUris, flags);
        dest.writeBoolean(includePreviews);
    }
}
