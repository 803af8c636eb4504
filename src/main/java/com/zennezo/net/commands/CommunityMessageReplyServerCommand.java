/*
 * Posts a reply to a community topic or message and records the message the server creates.
 * onBuildBody requires a user uid and, when generatePreviews is set, extracts a preview link. It
 * then turns the content into HTML through CommunityMessageTextHelper, together with the image
 * URIs, and buildReplyJson assembles the request. For the reply, onReadEntry resets the three
 * position fields and passes this command to MessageReader.readMessage as its ReaderNameHandler.
 * handleName fills those fields from the Position keys, and onEntry puts the message and a
 * PositionData built from them into the result. The position fields are therefore mutable state
 * that links reading to onEntry.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.GroupTypeUtils;
import com.zennezo.content.model.community.Message;
import app.feed.model.PositionData;
import com.zennezo.net.Status;
import com.zennezo.tracking.TrackingBroadcastReceiver;
import com.zennezo.utils.CommunityMessageTextHelper;
import com.zennezo.utils.HtmlUtils;
import com.zennezo.utils.ImageUploadFactory;
import com.zennezo.utils.log.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityMessageReplyServerCommand
        extends GetCommunityEntryCommand<Message>
        implements ImageUploadFactory.UploadImagesCountCallback, ReaderNameHandler {

    public static final String LOG_TAG = Log.buildLogTag(CommunityMessageReplyServerCommand.class);

    /**
     * Result's Bundle extra - created message.
     */
    public static final String EXTRAS_ENTRY = LOG_TAG + ".ENTRY";

    /**
     * Key for the PositionData built in onEntry from the positions read in handleName.
     */
    public static final String EXTRAS_POSITION = LOG_TAG + ".POSITION";

    public static final Parcelable.Creator<CommunityMessageReplyServerCommand> CREATOR =
            new Parcelable.Creator<CommunityMessageReplyServerCommand>() {
                @Override
                public CommunityMessageReplyServerCommand createFromParcel(Parcel source) {
                    return new CommunityMessageReplyServerCommand(source);
                }

                @Override
                public CommunityMessageReplyServerCommand[] newArray(int size) {
                    return new CommunityMessageReplyServerCommand[size];
                }
            };

    /**
     * Returns null when the bundle has no entry, as on the error path of onEntry.
     */
    public static Message getCreatedMessage(@NonNull Bundle bundle) {
        return bundle.getParcelable(EXTRAS_ENTRY);
    }

    public static PositionData getExpectedPosition(@NonNull Bundle bundle) {
        return bundle.getParcelable(EXTRAS_POSITION);
    }

    public final GroupType groupType;
    public final String discussionTitle;
    public final String discussionId;
    public final String topicId;
    public final String messageId;
    public final CharSequence content;
    public final boolean generatePreviews;
    /**
     * Never null, because both constructors replace a null array with an empty one.
     */
    public final Uri[] imageUris;

    /**
     * -1 means the reply gave no value. A value read in handleName is the server number minus one.
     */
    public int position = -1;

    public int rootPosition = -1;

    public int replyPosition = -1;

    public CommunityMessageReplyServerCommand(@NonNull Account account,
                                              @NonNull GroupType groupType,
                                              @Nullable String discussionTitle,
                                              @Nullable String discussionId,
                                              @Nullable String topicId,
                                              @Nullable String messageId,
                                              @Nullable CharSequence content,
                                              @Nullable Uri[] contentImageUris,
                                              boolean generatePreviews) {
        super(account);
        this.groupType = groupType;
        this.discussionTitle = discussionTitle;
        this.discussionId = discussionId;
        this.topicId = topicId;
        this.messageId = messageId;
        this.content = content;
        this.imageUris = contentImageUris != null ? contentImageUris : new Uri[0];
        this.generatePreviews = generatePreviews;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        CommunityMessageReplyServerCommand that = (CommunityMessageReplyServerCommand) obj;
        // Compares the mutable position fields as well, so two equal commands can become unequal
        // once one of them has parsed a response.
        return generatePreviews == that.generatePreviews &&
                position == that.position &&
                rootPosition == that.rootPosition &&
                replyPosition == that.replyPosition &&
                groupType == that.groupType &&
                ObjectsCompat.equals(discussionTitle, that.discussionTitle) &&
                ObjectsCompat.equals(discussionId, that.discussionId) &&
                ObjectsCompat.equals(topicId, that.topicId) &&
                ObjectsCompat.equals(messageId, that.messageId) &&
                ObjectsCompat.equals(content, that.content) &&
                Arrays.equals(imageUris, that.imageUris);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, and adds the array's content hash
        // multiplied by 31, so the hash can also change after a response is parsed.
        return ObjectsCompat.hash(super.hashCode(), groupType, discussionTitle, discussionId,
                topicId, messageId, content, generatePreviews, position, rootPosition, replyPosition) * 31 +
                Arrays.hashCode(imageUris);
    }

    @Override
    public boolean allowSkippedUser() {
        return false;
    }

    @NonNull
    public String onBuildBody() throws JSONException {
        final Context context = getContext();

        AccountInfo accountInfo =
                AccountManagerHelper.getAccountInfo(context, getAccount());
        // With no account the uid stays null, and the empty check that follows rejects it before
        // any body is built.
        String userUid = accountInfo.hasAccount() ? accountInfo.getUserUid() : null;
        if (TextUtils.isEmpty(userUid)) {
            throw new CommandExecutionException("Failed to reply: Not authorized");
        }
        String previewLink = null;
        CharSequence c;
        // Null or empty content becomes an empty string and never yields a preview link, even when
        // generatePreviews is set.
        if (TextUtils.isEmpty(content)) {
            c = "";
        } else {
            if (generatePreviews) {
                previewLink =
                        HtmlUtils.extractPreviewLink(content, true);
            }
            c = content;
        }
        // Runs for empty content too, passing the user uid and the image URIs to the helper.
        c = new CommunityMessageTextHelper(context, LOG_TAG, this)
                .toHtml(c, userUid, imageUris);
        return buildReplyJson(groupType, topicId, messageId, c.toString(), previewLink);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder,
                               @NonNull Request.Builder requestBuilder)
            throws JSONException {
        // The body is built before the URL, so a missing user uid throws before the request
        // builder is touched.
        final String json = onBuildBody();
        String url = uriBuilder.appendEncodedPath("Community/api/v1/messages/reply")
                .toString();
        requestBuilder.url(url);
        requestBuilder.post(RequestBody.create(json, JSONServiceCommand.MEDIA_TYPE_JSON));
    }

    @Override
    public boolean handleName(@NonNull JsonReader reader, @NonNull String key)
            throws IOException {
        boolean handled = true;
        switch (key) {
            case "Position":
                // Position values are stored as the server's number minus one, so a Position of 3
                // becomes 2. A key that never arrives leaves its field at -1.
                position = reader.nextInt() - 1;
                break;
            case "RootPosition":
                rootPosition = reader.nextInt() - 1;
                break;
            case "ReplyPosition":
                replyPosition = reader.nextInt() - 1;
                break;
            default:
                // Returning false leaves keys that are not positions to the caller that invoked
                // this handler.
                handled = false;
        }
        return handled;
    }

    public final String buildReplyJson(@NonNull GroupType groupType,
                                       @Nullable String topicId,
                                       @Nullable String messageId,
                                       @NonNull String content,
                                       @Nullable String previewLink)
            throws JSONException {
        JSONObject jo = new JSONObject();

        String groupTypeKey =
                GroupTypeUtils.toAPIType(groupType);

        jo.put("GroupType", groupTypeKey);

        // topicId wins over messageId. Given "t" and "m", only TopicId is written, and if both are
        // empty neither key appears.
        if (!TextUtils.isEmpty(topicId)) {
            jo.put("TopicId", topicId);
        } else if (!TextUtils.isEmpty(messageId)) {
            jo.put("MessageId", messageId);
        }

        jo.put("Content", content);

        // The preview link is sent as a one-element PreviewUrls array, and the key is left out
        // when there is no link.
        if (!TextUtils.isEmpty(previewLink)) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(previewLink);
            jo.put("PreviewUrls", jsonArray);
        }

        return jo.toString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The enum is written by name and read back through GroupTypeUtils.getType, which falls
        // back to UNKNOWN for a name it does not recognize.
        dest.writeString(groupType.name());
        dest.writeString(discussionTitle);
        dest.writeString(discussionId);
        dest.writeString(topicId);
        dest.writeString(messageId);
        // TextUtils.writeToParcel keeps the text together with its parcelable spans and pairs with
        // CHAR_SEQUENCE_CREATOR in the Parcel constructor.
        TextUtils.writeToParcel(content, dest, flags);
        dest.writeTypedArray(imageUris, flags);
        // The position fields are not parceled, so a command rebuilt from a Parcel starts with all
        // three at -1.
        ParcelCompat.writeBoolean(dest, generatePreviews);
    }

    public CommunityMessageReplyServerCommand(Parcel in) {
        super(in);
        groupType = GroupTypeUtils.getType(in.readString(), GroupType.UNKNOWN);
        discussionTitle = in.readString();
        discussionId = in.readString();
        topicId = in.readString();
        messageId = in.readString();
        content = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        // createTypedArray returns null for a null array that was written, so the empty-array
        // default is applied again here.
        Uri[] uris = in.createTypedArray(Uri.CREATOR);
        this.imageUris = uris != null ? uris : new Uri[0];
        generatePreviews = ParcelCompat.readBoolean(in);
    }

    @Override
    public void onEntry(@Nullable Message entry, int responseCode, @NonNull Bundle result) {
        // A null entry marks the result as ERROR with the response code, and nothing else is
        // stored.
        if (entry != null) {
            result.putParcelable(EXTRAS_ENTRY, entry);
            result.putParcelable(EXTRAS_POSITION,
                    new PositionData(position, rootPosition,
                            TextUtils.isEmpty(entry.getRootGuid()) ? -1 : replyPosition));
            Status.SUCCESS.setStatus(result, responseCode);
        } else {
            Status.ERROR.setStatus(result, responseCode);
        }

    }

    @Override
    public Message onReadEntry(@NonNull JsonReader reader, @NonNull SimpleDateFormat dateFormat)
            throws JSONException, IOException {
        // Resets all three fields before each read, so values left over from an earlier parse
        // cannot leak into the new PositionData.
        rootPosition = position = replyPosition = -1;
        return MessageReader.readMessage(reader, dateFormat, this);
    }

    @Override
    public void onUploadImages(int imageCount) {
        // Sends a tracking broadcast that carries a fixed screen name, the discussion title and
        // id, and the number of uploaded images.
        TrackingBroadcastReceiver.sendUploadImagesBroadcast(getContext(),
                "Discussion_detail", discussionTitle, discussionId, imageCount);
    }
}
