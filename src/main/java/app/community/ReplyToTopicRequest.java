/*
 * Creates a new Community topic in a group by posting JSON to the topics path, and returns the
 * created topic under ENTRY_KEY. buildUrl first requires a signed-in user id. It then HTML-escapes
 * the title, composes the content and its attachments into HTML through MiscHelpers, and
 * optionally adds one preview URL taken from the text. This request implements IntListener and is
 * handed to that helper; onProgress turns each reported percentage into a tracking broadcast.
 * parseBody reads the response into a Topic2, and deliverResult reports SUCCESS only when a topic
 * came back.
 */
package app.community;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Html;
import android.text.TextUtils;
import android.util.JsonReader;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.feed.model.GroupTypeCodec;
import app.feed.model.Topic2;
import app.log.CrashLog;
import app.bridge.status.ResultStatus;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.tracking.TrackingBroadcastReceiver;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.IntListener;
import com.zennezo.utils.MiscHelpers;

import java.io.IOException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Class that posts a new topic to a community group.
 */
public final class ReplyToTopicRequest extends CommunityRequest implements IntListener {

	public static final String TAG = CrashLog.getClassName(ReplyToTopicRequest.class);

	public static final String ENTRY_KEY = TAG + ".ENTRY";

	public final int groupType;
	public final String trackingName;
	public final String groupId;
	public final CharSequence name2;
	public final CharSequence content;
	public final Uri[] attachments;
	public final boolean previewEnabled;

	public ReplyToTopicRequest(
			Account account, int groupType, String trackingName, String groupId,
			CharSequence topic, CharSequence content, Uri[] attachments,
			boolean previewEnabled) {
		super(account);
		this.groupType = groupType;
		this.trackingName = trackingName;
		this.groupId = groupId;
		this.name2 = topic;
		this.content = content;
		// attachments is never null after construction: a null argument becomes an empty array, so
		// composeHtml and writeTypedArray always receive an array.
		this.attachments = attachments != null ? attachments : new Uri[0];
		this.previewEnabled = previewEnabled;
	}

	public ReplyToTopicRequest(Parcel in) {
		super(in);
		this.groupType = app.consent2.CommonUtils.parseIntOrDefault(in.readString());
		this.trackingName = in.readString();
		this.groupId = in.readString();
		this.name2 = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
		this.content = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
		Uri[] a = in.createTypedArray(Uri.CREATOR);
		//noinspection ConstantConditions
		this.attachments = a != null ? a : new Uri[0];
		this.previewEnabled = in.readInt() != 0;
	}

	@Override
	public final void buildUrl(Uri.Builder urlBuilder, Request.Builder requestBuilder) throws JSONException {
		Context context = this.context;
		// Without an account, or with an empty user uid, the command throws before any URL or body
		// is set, so nothing is sent.
		AccountProfile authProfile = AccountUtil.createProfile(context, account);
		String userId = authProfile.hasAccount() ? authProfile.getUserUid() : null;
		if (TextUtils.isEmpty(userId)) {
			throw new CommandExecutionException("Failed to reply: Not authorized");
		}

		String htmlTopic = Html.escapeHtml(name2);
		CharSequence rawText = content;
		String previewUrl = null;
		// Empty content is replaced by "" and skips preview extraction; the preview lookup runs
		// only for non-empty text with previewEnabled set.
		if (TextUtils.isEmpty(rawText)) {
			rawText = "";
		} else if (previewEnabled) {
			previewUrl = CommonUtils.extractFirstHttpUrl(rawText);
		}


		MiscHelpers helper = new MiscHelpers(context, TAG, this);
		// The user id and attachments go into the composed HTML; the trailing empty array fills
		// the helper's second Uri list.
		String htmlContent = helper.composeHtml(rawText, userId, attachments,
				new Uri[0]);

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("GroupId", groupId);
		jsonObj.put("GroupType", app.consent2.CommonUtils.groupTypeName(groupType));
		jsonObj.put("Name", htmlTopic);
		jsonObj.put("Content", htmlContent);
		// PreviewUrls is added only when a URL was found, and then holds just that one entry.
		if (!TextUtils.isEmpty(previewUrl)) {
			JSONArray a = new JSONArray();
			a.put(previewUrl);
			jsonObj.put("PreviewUrls", a);
		}
		String json = jsonObj.toString();

		requestBuilder.url(urlBuilder
				.appendEncodedPath("Community/api/v1/topics")
				.toString());
		requestBuilder.post(RequestBody.create(json, JsonCommand.JSON_TYPE));
	}

	@Override
	public final boolean isArchivable() {
		return false;
	}

	@Override
	public final void deliverResult(int responseCode, Bundle resultData, Object result) {
		Topic2 entry = (Topic2) result;
		// A null parse result is reported as ERROR with the HTTP code and leaves ENTRY_KEY unset.
		if (entry != null) {
			resultData.putParcelable(ENTRY_KEY, entry);
			ResultStatus.SUCCESS.writeToBundle(responseCode, resultData);
		} else {
			ResultStatus.ERROR.writeToBundle(responseCode, resultData);
		}
	}

	@Override
	public final Object parseBody(JsonReader reader, SimpleDateFormat dateFormat) throws IOException {
		return ResponseParsers.readTopic(reader, dateFormat, FieldParser.DEFAULT_PARSER);
	}

	@Override
	public final void onProgress(int percentage) {
		Context context = this.context;
		// name2 must be non-null here, because toString is called on it.
		String topic = name2.toString();
		TrackingBroadcastReceiver.sendUploadImagesBroadcast(context, "Group_detail", trackingName, topic, percentage);
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// The write order must mirror the Parcel constructor: group type string, tracking name,
		// group id, name2, content, attachments, then the preview flag, which is read back as a
		// nonzero int.
		super.writeToParcel(dest, flags);
		dest.writeString(GroupTypeCodec.encode(groupType));
		dest.writeString(trackingName);
		dest.writeString(groupId);
		TextUtils.writeToParcel(name2, dest, flags);
		TextUtils.writeToParcel(content, dest, flags);
		dest.writeTypedArray(attachments, flags);
		dest.writeBoolean(previewEnabled);
	}

	public static final Creator<ReplyToTopicRequest> CREATOR;

	static {
		CREATOR = new CommandParcelCreator(24);
	}
}
