/*
 * Sends one community newsletter subscription change as a JSON POST to the
 * Community/api/v1/newsletter path, appended to the base URI. The body carries the newsletter's
 * group id, its content type mapped through GroupTypeUtils.toAPIType, and the subscribed state, so
 * the same command serves both subscribing and unsubscribing. Any response handed to
 * onProcessHttpResponse is recorded as SUCCESS with its HTTP code, and its body is not read.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.GroupTypeUtils;
import com.zennezo.content.model.community.Newsletter;
import com.zennezo.net.Status;
import com.zennezo.utils.log.Log;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCommunityNewsletterSubscriptionCommand extends CommunityJSONServiceCommand {

	public static final Parcelable.Creator<ChangeCommunityNewsletterSubscriptionCommand> CREATOR =
			new Parcelable.Creator<ChangeCommunityNewsletterSubscriptionCommand>() {
		@Override
		public ChangeCommunityNewsletterSubscriptionCommand createFromParcel(Parcel source) {
			return new ChangeCommunityNewsletterSubscriptionCommand(source);
		}

		@Override
		public ChangeCommunityNewsletterSubscriptionCommand[] newArray(int size) {
			return new ChangeCommunityNewsletterSubscriptionCommand[size];
		}
	};
	public static final String LOG_TAG = Log.buildLogTag(ChangeCommunityNewsletterSubscriptionCommand.class);

	public final Newsletter newsletter;


	public ChangeCommunityNewsletterSubscriptionCommand(@NonNull Account account,
														@Nullable Newsletter newsletter) {
		super(account);
		this.newsletter = newsletter;
	}

	/**
	 * The superclass reads its fields first, matching the order in writeToParcel, and the
	 * newsletter is read last.
	 */
	public ChangeCommunityNewsletterSubscriptionCommand(Parcel in) {
		super(in);
		newsletter = in.readParcelable(Newsletter.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(newsletter, flags);
	}

	/**
	 * Returning false marks the command as not allowed for a skipped user.
	 */
	@Override
	public boolean allowSkippedUser() {
		return false;
	}

	@Override
	public void onBuildRequest(@NonNull Uri.Builder uriBuilder,
								  @NonNull Request.Builder requestBuilder) throws JSONException {
		final String url = uriBuilder
				.appendEncodedPath("Community/api/v1/newsletter")
				.toString();
		requestBuilder.url(url);
		final String content = buildRequestBody(newsletter);
		new StringBuilder().append("Request [POST]: ").append(url).append(", body: ").append(content);
		requestBuilder.post(RequestBody.create(content, MEDIA_TYPE_JSON));
	}

	/**
	 * Produces an object such as {"GroupId": ..., "GroupType": ..., "IsSubscribed": true}, where
	 * IsSubscribed is the state this newsletter object holds and sends for the group.
	 */
	public final String buildRequestBody(@NonNull Newsletter newsletter) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("GroupId", newsletter.getGroupGuid());
		obj.put("GroupType", GroupTypeUtils.toAPIType(newsletter.getContentType()));
		obj.put("IsSubscribed", newsletter.isSubscribed());
		return obj.toString();
	}

	@Override
	public void onProcessHttpResponse(int responseCode,
										 @NonNull Response response,
										 @NonNull ResponseBody responseBody,
										 @NonNull Bundle resultData) throws JSONException, IOException {
		// Only the status and HTTP code are put into resultData; nothing else from the response is
		// kept.
		Status.SUCCESS.setStatus(resultData, responseCode);
	}
}
