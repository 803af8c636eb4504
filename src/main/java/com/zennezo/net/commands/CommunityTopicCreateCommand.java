/*
 * Creates a new community topic by posting JSON to the topics endpoint and parsing the returned
 * entry as a Topic. onBuildBody needs a signed-in user id, escapes the title and converts the body
 * text and attached image URIs to HTML through CommunityMessageTextHelper. It can also pull one
 * preview link from the text. The helper is given this command as a callback, and onUploadImages
 * sends a tracking broadcast with the image count. Parsing goes through onReadEntry, and onEntry
 * stores the created Topic under EXTRA_ENTRY, where getCreatedTopic reads it back.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.GroupTypeUtils;
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.Status;
import com.zennezo.tracking.TrackingBroadcastReceiver;
import com.zennezo.utils.CommunityMessageTextHelper;
import com.zennezo.utils.HtmlUtils;
import com.zennezo.utils.ImageUploadFactory;
import com.zennezo.utils.log.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityTopicCreateCommand extends GetCommunityEntryCommand<Topic>
        implements ImageUploadFactory.UploadImagesCountCallback {
    public static final String TAG = Log.buildLogTag(CommunityTopicCreateCommand.class);

    @NonNull
    public final GroupType groupType;

    @NonNull
    public final String groupId;

    @NonNull
    public final String source;

    @NonNull
    public final CharSequence name;

    @Nullable
    public final CharSequence content;

    /**
     * Never null: a null argument becomes an empty array, both in the constructor and when
     * restored from a Parcel.
     */
    @NonNull
    public final Uri[] imageUris;

    public final boolean extractPreviewLinks;

    public static final String EXTRA_ENTRY = TAG + ".ENTRY";

    public CommunityTopicCreateCommand(@NonNull Account account,
                                @NonNull GroupType groupType,
                                @NonNull String source,
                                @NonNull String groupId,
                                @NonNull CharSequence name,
                                @Nullable CharSequence content,
                                @Nullable Uri[] imageUris,
                                boolean extractPreviewLinks) {
        super(account);
        this.groupType = groupType;
        this.source = source;
        this.groupId = groupId;
        this.name = name;
        this.content = content;
        // Normalising here lets later code use the array length and pass the array without null
        // checks.
        this.imageUris = imageUris == null ? new Uri[0] : imageUris;
        this.extractPreviewLinks = extractPreviewLinks;
    }

    @NonNull
    public String onBuildBody() throws JSONException {
        Context context = getContext();
        AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context, getAccount());
        // A missing account and an account with an empty user uid both end in the exception below,
        // thrown before any body is built.
        String userId = accountInfo.hasAccount() ? accountInfo.getUserUid() : null;
        if (TextUtils.isEmpty(userId)) {
            throw new CommandExecutionException("Failed to reply: Not authorized");
        }
        // Only the title is HTML-escaped here; the body text is turned into HTML by the text
        // helper instead.
        String name = Html.escapeHtml(this.name);
        CharSequence content = this.content;
        String previewUrl = null;
        // Null or empty content is replaced by an empty string and skips preview extraction. A
        // preview link is looked for only when there is text and extractPreviewLinks is true.
        if (TextUtils.isEmpty(content)) {
            content = "";
        } else {
            if (extractPreviewLinks) {
                previewUrl = HtmlUtils.extractPreviewLink(content, true);
            }
        }
        // The helper is given this command, which implements the upload-count callback handled in
        // onUploadImages.
        CommunityMessageTextHelper textHelper = new CommunityMessageTextHelper(context, TAG, this);
        String html = textHelper.toHtml(content, userId, imageUris);
        return buildJsonBody(groupId, groupType, name, html, previewUrl);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder builder, @NonNull Request.Builder requestBuilder)
            throws JSONException {
        // The body is built before the URL is set, so an authorization or JSON failure stops the
        // request before it is configured.
        String body = onBuildBody();
        String url = builder.appendEncodedPath("Community/api/v1/topics").toString();
        requestBuilder.url(url);
        Log.d(TAG, "Request [POST]: " + url + ", body: " + body);
        requestBuilder.post(RequestBody.create(body, JSONServiceCommand.MEDIA_TYPE_JSON));
    }

    @Override
    public void onUploadImages(int count) {
        // Reports the number of uploaded images with a fixed screen label, the caller's source and
        // the raw, unescaped topic title.
        TrackingBroadcastReceiver.sendUploadImagesBroadcast(getContext(),
                "Group_detail",
                source,
                name.toString(),
                count);
    }

    public final String buildJsonBody(@NonNull String groupId,
                                      @NonNull GroupType groupType,
                                      @NonNull String name,
                                      @NonNull String message,
                                      @Nullable String previewUrl)
            throws JSONException {
        JSONObject json = new JSONObject();
        json.put("GroupId", groupId);
        json.put("GroupType", GroupTypeUtils.toAPIType(groupType));
        json.put("Name", name);
        json.put("Content", message);
        // PreviewUrls is sent only when a link was found, and then as a one-element array.
        if (!TextUtils.isEmpty(previewUrl)) {
            JSONArray urls = new JSONArray();
            urls.put(previewUrl);
            json.put("PreviewUrls", urls);
        }
        return json.toString();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order groupType, source, groupId, name, content, images, flag must match the
        // reads in the Parcel constructor exactly.
        dest.writeString(groupType.name());
        dest.writeString(source);
        dest.writeString(groupId);
        // TextUtils.writeToParcel is used so the CharSequence values are written in the form
        // TextUtils.CHAR_SEQUENCE_CREATOR reads back.
        TextUtils.writeToParcel(name, dest, flags);
        TextUtils.writeToParcel(content, dest, flags);
        dest.writeTypedArray(imageUris, flags);
        ParcelCompat.writeBoolean(dest, extractPreviewLinks);
    }

    @Override
    public void onEntry(@Nullable Topic entry, int statusCode, @NonNull Bundle result) {
        // A missing entry is marked as ERROR but still keeps the HTTP status code the server
        // returned.
        if (entry != null) {
            result.putParcelable(EXTRA_ENTRY, entry);
            Status.SUCCESS.setStatus(result, statusCode);
        } else {
            Status.ERROR.setStatus(result, statusCode);
        }
    }

    @Override
    public Topic onReadEntry(@NonNull JsonReader reader, @NonNull SimpleDateFormat dateFormat)
            throws JSONException, IOException {
        // Parsing is handed to TopicJsonParser, using the date format the caller supplies.
        return TopicJsonParser.parse(getContext(), reader, dateFormat);
    }

    public CommunityTopicCreateCommand(@NonNull Parcel src) {
        super(src);
        // A name that GroupTypeUtils cannot match falls back to the UNKNOWN default passed here.
        groupType = GroupTypeUtils.getType(src.readString(), GroupType.UNKNOWN);
        source = src.readString();
        groupId = src.readString();
        name = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(src);
        content = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(src);
        Uri[] imageUris = src.createTypedArray(Uri.CREATOR);
        this.imageUris = imageUris == null ? new Uri[0] : imageUris;
        extractPreviewLinks = ParcelCompat.readBoolean(src);
    }

    @Nullable
    public static Topic getCreatedTopic(@NonNull Bundle bundle) {
        // Returns null when the result came from the error branch of onEntry, because EXTRA_ENTRY
        // is set only on success.
        return bundle.getParcelable(EXTRA_ENTRY);
    }

    @Override
    public boolean allowSkippedUser() {
        return false;
    }

    public static final Parcelable.Creator<CommunityTopicCreateCommand> CREATOR =
            new Parcelable.Creator<CommunityTopicCreateCommand>() {
                @Override
                public CommunityTopicCreateCommand createFromParcel(Parcel source) {
                    return new CommunityTopicCreateCommand(source);
                }

                @Override
                public CommunityTopicCreateCommand[] newArray(int size) {
                    return new CommunityTopicCreateCommand[size];
                }
            };
}
