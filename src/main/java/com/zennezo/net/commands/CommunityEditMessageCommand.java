/*
 * Edits a community message: onBuildRequest POSTs a JSON body built by onBuildBody to
 * Community/api/v1/messages/edit. onBuildBody requires a signed-in user uid and renders the text,
 * image URIs and attachment URIs to HTML through CommunityMessageTextHelper. It can also extract a
 * preview link, which buildJsonBody adds as a one-element PreviewUrls array. The command passes
 * itself to the helper as the upload callback, so onUploadImages reports the image count it
 * receives as a tracking broadcast. On success, the message id is echoed into the result Bundle
 * under messageIdKey for getMessageId.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.GroupTypeUtils;
import com.zennezo.net.Status;
import com.zennezo.tracking.TrackingBroadcastReceiver;
import com.zennezo.utils.CommunityMessageTextHelper;
import com.zennezo.utils.HtmlUtils;
import com.zennezo.utils.ImageUploadFactory;
import com.zennezo.utils.log.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityEditMessageCommand extends CommunityJSONServiceCommand implements ImageUploadFactory.UploadImagesCountCallback {

    public static final String logTag = Log.buildLogTag(CommunityEditMessageCommand.class);

    public static final String messageIdKey = logTag + ".MESSAGE_ID";

    @NonNull public final GroupType groupType;
    @NonNull public final String groupId;
    @NonNull public final String groupSlug;
    @Nullable public final String messageId;
    @Nullable public final CharSequence text;
    @NonNull public final Uri[] imageUris;
    @NonNull public final Uri[] attachmentUris;
    public final boolean extractPreview;

    public CommunityEditMessageCommand(@NonNull Account account,
                                       @NonNull GroupType groupType,
                                       @NonNull String groupId,
                                       @NonNull String groupSlug,
                                       @Nullable String messageId,
                                       @Nullable CharSequence text,
                                       @Nullable Uri[] imageUris,
                                       @Nullable Uri[] attachmentUris,
                                       boolean extractPreview) {
        super(account);
        this.groupType = groupType;
        this.groupId = groupId;
        this.groupSlug = groupSlug;
        this.messageId = messageId;
        this.text = text;
        // Null URI arrays become empty arrays, so equals, hashCode, the text helper and
        // writeTypedArray all work on non-null arrays.
        this.imageUris = imageUris == null ? new Uri[0] : imageUris;
        this.attachmentUris = attachmentUris == null ? new Uri[0] : attachmentUris;
        this.extractPreview = extractPreview;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CommunityEditMessageCommand that = (CommunityEditMessageCommand) o;
        // URI arrays are compared element by element rather than by reference.
        return extractPreview == that.extractPreview &&
                groupType == that.groupType &&
                Objects.equals(groupId, that.groupId) &&
                Objects.equals(groupSlug, that.groupSlug) &&
                Objects.equals(messageId, that.messageId) &&
                Objects.equals(text, that.text) &&
                Arrays.equals(imageUris, that.imageUris) &&
                Arrays.equals(attachmentUris, that.attachmentUris);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The arrays are folded in separately with Arrays.hashCode. Passing an array to
        // Objects.hash would hash its identity and break consistency with equals.
        result = Objects.hash(result, groupType, groupId, groupSlug, messageId, text, extractPreview);
        result = 31 * result + Arrays.hashCode(imageUris);
        result = 31 * result + Arrays.hashCode(attachmentUris);
        return result;
    }

    @NonNull
    public String onBuildBody() throws JSONException {
        // Throws CommandExecutionException when the account has no user uid, before any text is
        // processed.
        final AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(getContext(), getAccount());
        final String userUid = accountInfo.hasAccount() ? accountInfo.getUserUid() : null;
        if (TextUtils.isEmpty(userUid)) {
            throw new CommandExecutionException("Failed to reply: Not authorized");
        }

        // Null or empty text is sent as empty content. A preview link is sought only when there is
        // text and extractPreview is set.
        final CharSequence content = TextUtils.isEmpty(this.text) ? "" : this.text;
        String previewLink = null;
        if (!TextUtils.isEmpty(this.text) && extractPreview) {
            previewLink = HtmlUtils.extractPreviewLink(content, true);
        }
        // this is passed as the upload callback, so onUploadImages may fire while the body is
        // being built.
        final String processedContent = new CommunityMessageTextHelper(getContext(), logTag, this).toHtml(
                content, userUid, attachmentUris, imageUris);
        return buildJsonBody(groupType, messageId, processedContent, previewLink);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder builder) throws JSONException {
        uriBuilder.appendEncodedPath("Community/api/v1/messages/edit");
        final String url = uriBuilder.toString();
        builder.url(url);
        final String body = onBuildBody();
        builder.post(RequestBody.create(body, JSONServiceCommand.MEDIA_TYPE_JSON));
    }

    @Override
    public void onProcessHttpResponse(int statusCode,
                                         @NonNull Response httpResponse,
                                         @NonNull ResponseBody body,
                                         @NonNull Bundle result) throws JSONException, IOException {
        result.putString(messageIdKey, messageId);
        Status.SUCCESS.setStatus(result, statusCode);
    }

    /**
     * Android's JSONObject.put drops MessageId when it is null. PreviewUrls is added only for a
     * non-empty link, as an array holding that single link.
     */
    public final String buildJsonBody(@NonNull GroupType groupType,
                                 @Nullable String messageId,
                                 @NonNull String content,
                                 @Nullable String previewLink) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("GroupType", GroupTypeUtils.toAPIType(groupType));
        json.put("MessageId", messageId);
        json.put("Content", content);
        if (!TextUtils.isEmpty(previewLink)) {
            final JSONArray urls = new JSONArray();
            urls.put(previewLink);
            json.put("PreviewUrls", urls);
        }
        return json.toString();
    }

    @Override
    public boolean allowSkippedUser() {
        return false;
    }

    @Override
    public void onUploadImages(int size) {
        // Reports the count with the fixed screen label "Discussion_detail" and this message's
        // group id and slug.
        TrackingBroadcastReceiver.sendUploadImagesBroadcast(getContext(), "Discussion_detail", groupId, groupSlug, size);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The field order here must match the Parcel constructor. Text goes through TextUtils so
        // that parcelable spans are kept along with the characters.
        dest.writeString(this.groupType.name());
        dest.writeString(this.groupId);
        dest.writeString(this.groupSlug);
        dest.writeString(this.messageId);
        TextUtils.writeToParcel(this.text, dest, flags);
        dest.writeTypedArray(this.imageUris, flags);
        dest.writeTypedArray(this.attachmentUris, flags);
        ParcelCompat.writeBoolean(dest, this.extractPreview);
    }

    public CommunityEditMessageCommand(Parcel in) {
        super(in);
        // An unknown group type name falls back to GroupType.UNKNOWN.
        this.groupType = GroupTypeUtils.getType(in.readString(), GroupType.UNKNOWN);
        this.groupId = in.readString();
        this.groupSlug = in.readString();
        this.messageId = in.readString();
        this.text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.imageUris = in.createTypedArray(Uri.CREATOR);
        this.attachmentUris = in.createTypedArray(Uri.CREATOR);
        this.extractPreview = ParcelCompat.readBoolean(in);
    }

    public static final Parcelable.Creator<CommunityEditMessageCommand> CREATOR = new Parcelable.Creator<CommunityEditMessageCommand>() {
        @Override
        public CommunityEditMessageCommand createFromParcel(Parcel source) {
            return new CommunityEditMessageCommand(source);
        }

        @Override
        public CommunityEditMessageCommand[] newArray(int size) {
            return new CommunityEditMessageCommand[size];
        }
    };

    public static String getMessageId(Bundle response) {
        return response.getString(messageIdKey);
    }
}
