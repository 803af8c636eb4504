/*
 * Sends an edit of an existing community message as a JSON POST. buildUrl resolves the account's
 * user uid and turns the text and the attached image and file URIs into HTML through MiscHelpers.
 * It optionally picks one preview link, then posts GroupType, MessageId, Content and PreviewUrls.
 * MiscHelpers reports upload progress back through onProgress, which rebroadcasts it for the
 * topic. The response body is not parsed; processJsonResponse only echoes the edited message id.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.tracking.TrackingBroadcastReceiver;
import com.zennezo.utils.IntListener;
import com.zennezo.utils.MiscHelpers;

import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.bridge.status.ResultStatus;
import app.consent2.CommonUtils;
import app.feed.model.GroupTypeCodec;
import app.log.CrashLog;
import helpers.IntValueHelper;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

final public class EditMessageRequest extends AccountCommand implements IntListener {
    public static final String TAG = CrashLog.getClassName(EditMessageRequest.class);
    public static final String MESSAGE_ID_EXTRA = TAG + ".MESSAGE_ID";
    public static final Parcelable.Creator<EditMessageRequest> CREATOR = new CommandParcelCreator(13);
    public final int groupType;
    public final String topicId;
    public final String topicUid;
    public final String messageId;
    public final Uri[] imageUris;
    public final Uri[] fileUris;
    public final CharSequence content;
    public final boolean generatePreviews;

    public EditMessageRequest(
            @Nullable Account account,
            int groupType,
            @NonNull String topicId,
            @NonNull String topicUid,
            @NonNull String messageId,
            @NonNull CharSequence content,
            @Nullable Uri[] images,
            @Nullable Uri[] files,
            boolean generatePreviews) {
        super(account);
        this.groupType = groupType;
        this.topicId = topicId;
        this.topicUid = topicUid;
        this.messageId = messageId;
        this.content = content;
        // Null attachment arrays become empty arrays, so equals, hashCode and composeHtml get
        // non-null arrays from this constructor.
        this.imageUris = images == null ? new Uri[0] : images;
        this.fileUris = files == null ? new Uri[0] : files;
        this.generatePreviews = generatePreviews;
    }

    @Override
    public boolean isArchivable() {
        // Returns false, unlike GroupDetailRequest and the search requests, which return true.
        return false;
    }

    @Override
    public void processJsonResponse(int requestId, @NonNull Response request, @NonNull ResponseBody response, @NonNull Bundle result) {
        // The response body is ignored; the caller learns which message was edited from
        // MESSAGE_ID_EXTRA.
        result.putString(MESSAGE_ID_EXTRA, this.messageId);
        ResultStatus.SUCCESS.writeToBundle(requestId, result);
    }

    @Override
    public void buildUrl(@NonNull Uri.Builder ub, @NonNull Request.Builder rb) throws JSONException {
        rb.url(ub.appendEncodedPath("Community/api/v1/messages/edit").toString());
        final AccountProfile profile = AccountUtil.createProfile(this.context, this.account);
        final String userUid = profile.hasAccount() ? profile.getUserUid() : null;
        // Without an account that yields a non-empty user uid, the command fails with
        // CommandExecutionException before any body is built.
        if (TextUtils.isEmpty(userUid)) {
            throw new CommandExecutionException("Failed to reply: Not authorized");
        }
        // Null or empty content becomes "", so composeHtml and the preview check always receive a
        // non-null sequence.
        final CharSequence content = TextUtils.isEmpty(this.content) ? "" : this.content;
        final String preview;
        // Only the first http URL in the text is used, and only when previews were requested;
        // empty text skips the lookup.
        if (this.generatePreviews && !TextUtils.isEmpty(content)) {
            preview = com.zennezo.utils.CommonUtils.extractFirstHttpUrl(content);
        } else {
            preview = null;
        }
        // Passing this as the IntListener routes upload progress from composeHtml into onProgress.
        final MiscHelpers miscHelpers = new MiscHelpers(this.context, TAG, this);
        final String message = miscHelpers.composeHtml(
                content,
                userUid,
                this.fileUris,
                this.imageUris
        );
        final JSONObject entity = new JSONObject();
        entity.put("GroupType", CommonUtils.groupTypeName(groupType));
        entity.put("MessageId", messageId);
        entity.put("Content", message);
        // PreviewUrls is sent as a one-element array and is left out entirely when no link was
        // found.
        if (!TextUtils.isEmpty(preview)) {
            final JSONArray previews = new JSONArray();
            previews.put(preview);
            entity.put("PreviewUrls", previews);
        }
        // The body goes out with JSON_TYPE; the URL was already set on rb at the start of the
        // method.
        rb.post(RequestBody.create(entity.toString(), JsonCommand.JSON_TYPE));
    }

    @Override
    public void onProgress(int progress) {
        // Each progress value is rebroadcast with the "Discussion_detail" screen name plus the
        // topic id and uid, so listeners can tie it to this topic.
        TrackingBroadcastReceiver.sendUploadImagesBroadcast(this.context, "Discussion_detail", this.topicId, this.topicUid, progress);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base-class fields are compared first. The arrays are compared element by element with
        // Arrays.equals, because array equals is identity.
        if (!super.equals(o)) return false;
        final EditMessageRequest other = (EditMessageRequest) o;
        return this.generatePreviews == other.generatePreviews &&
                this.groupType == other.groupType &&
                Objects.equals(this.topicId, other.topicId) &&
                Objects.equals(this.topicUid, other.topicUid) &&
                Objects.equals(this.messageId, other.messageId) &&
                Objects.equals(this.content, other.content) &&
                Arrays.equals(this.imageUris, other.imageUris) &&
                Arrays.equals(this.fileUris, other.fileUris);
    }

    @Override
    public int hashCode() {
        // The arrays are hashed separately with Arrays.hashCode to match equals; Objects.hash
        // would use their identity hashes.
        int result = Objects.hash(super.hashCode(), IntValueHelper.valueOf(this.groupType), this.topicId, this.topicUid, this.messageId, this.content, this.generatePreviews);
        result = 31 * result + Arrays.hashCode(this.imageUris);
        return 31 * result + Arrays.hashCode(this.fileUris);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the parcel constructor exactly; groupType is written as
        // a string through GroupTypeCodec.
        super.writeToParcel(dest, flags);
        dest.writeString(GroupTypeCodec.encode(this.groupType));
        dest.writeString(this.topicId);
        dest.writeString(this.topicUid);
        dest.writeString(this.messageId);
        TextUtils.writeToParcel(this.content, dest, flags);
        dest.writeTypedArray(this.imageUris, flags);
        dest.writeTypedArray(this.fileUris, flags);
        dest.writeBoolean(this.generatePreviews);
    }

    /**
     * Reads a EditMessageRequest from parcel.
     *
     * @param parcel The parcel.
     */
    public EditMessageRequest(@NonNull Parcel parcel) {
        super(parcel);
        // groupType is read back through CommonUtils.parseIntOrDefault.
        this.groupType = CommonUtils.parseIntOrDefault(parcel.readString());
        this.topicId = parcel.readString();
        this.topicUid = parcel.readString();
        this.messageId = parcel.readString();
        this.content = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        this.imageUris = parcel.createTypedArray(Uri.CREATOR);
        this.fileUris = parcel.createTypedArray(Uri.CREATOR);
        // Pairs with writeBoolean, which stores 1 or 0.
        this.generatePreviews = parcel.readInt() != 0;
    }
}
