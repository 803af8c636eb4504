/*
 * Sends the user's Community notification preferences to user/{userId}/notification-settings and
 * returns the server's settings in the result Bundle. buildUrl turns each of the three
 * NotificationSettings codes into an optional boolean inside a Settings object. parseResponse
 * reads the reply through ResponseParsers.readSettings, and deliverResult stores it under
 * SETTINGS_KEY with SUCCESS. userId and settings are parceled after the superclass fields and also
 * decide equality and hashing.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.util.JsonReader;

import app.ads2.NotificationSettings;
import app.bridge.status.ResultStatus;

import com.zennezo.utils.ParcelWebUriUtils;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Command that applies Community notification settings.
 */
public final class NotificationSettingsRequest extends UserServiceCommand {

	public static final String SETTINGS_KEY = NotificationSettingsRequest.class.getName() + ".SETTINGS";

	public final NotificationSettings settings;
	public final long userId;

	public NotificationSettingsRequest(Account account, NotificationSettings settings, long userId) {
		super(account);
		this.settings = settings;
		this.userId = userId;
	}

	public NotificationSettingsRequest(Parcel in) {
		super(in);
		this.settings = ParcelWebUriUtils.readNullableParcelable(in, NotificationSettings.class.getClassLoader(), NotificationSettings.class);
		this.userId = in.readLong();
	}

	@Override
	public final void buildUrl(Uri.Builder urlBuilder, Request.Builder requestBuilder) throws JSONException {
		// The three segments are appended to whatever base path urlBuilder already holds, with
		// userId written in decimal.
		Uri.Builder b = urlBuilder
				.appendPath("user")
				.appendPath(String.valueOf(userId))
				.appendPath("notification-settings");
		String notificationSettingsUrl = b.build().toString();
		requestBuilder.url(notificationSettingsUrl);

		/*
				{
					"Settings": {
						"IsOnReplyEnabled": true,
						"IsOnDiscussionCommentEnabled": true,
						"IsOnBookmarkedDiscussionCommentEnabled": true
					}
				}
		 */
		JSONObject settingsJsonObj = new JSONObject();

		// settings must be non-null here.
		NotificationSettings s = this.settings;
		// Integer.MIN_VALUE marks a setting left out and omits its key; 0 sends true and any other
		// code sends false. For reply 0, comment 1 and bookmarks MIN_VALUE the body is
		// {"Settings":{"IsOnReplyEnabled":true,"IsOnDiscussionCommentEnabled":false}}.
		int status = s.reply;
		if (status != Integer.MIN_VALUE) {
			settingsJsonObj.put("IsOnReplyEnabled", status == 0);
		}

		status = s.comment;
		if (status != Integer.MIN_VALUE) {
			settingsJsonObj.put("IsOnDiscussionCommentEnabled", status == 0);
		}

		status = s.bookmarks;
		if (status != Integer.MIN_VALUE) {
			settingsJsonObj.put("IsOnBookmarkedDiscussionCommentEnabled", status == 0);
		}

		// When all three codes are MIN_VALUE, Settings is sent as an empty object.
		JSONObject postJsonObj = new JSONObject().put("Settings", settingsJsonObj);

		requestBuilder.post(RequestBody.create(postJsonObj.toString(), JsonCommand.JSON_TYPE));
		postJsonObj.toString();
	}

	@Override
	public final void deliverResult(int responseCode, Bundle resultData, Object result) {
		// result is whatever parseResponse returned, so the cast holds for readSettings output; a
		// null result is still stored under the key.
		NotificationSettings settings = (NotificationSettings) result;

		ResultStatus.SUCCESS.writeToBundle(responseCode, resultData);
		resultData.putParcelable(SETTINGS_KEY, settings);
	}

	@Override
	public final Object parseResponse(JsonReader reader) throws IOException {
		return ResponseParsers.readSettings(reader);
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		NotificationSettingsRequest request = (NotificationSettingsRequest) o;
		return userId == request.userId && Objects.equals(settings, request.settings);
	}

	@Override
	public final int hashCode() {
		return Objects.hash(super.hashCode(), settings, userId);
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// Must match the read order in the Parcel constructor: superclass fields, the nullable
		// settings, then userId.
		super.writeToParcel(dest, flags);
		ParcelWebUriUtils.writeNullableParcelable(dest, settings, flags);
		dest.writeLong(userId);
	}

	public static final Creator<NotificationSettingsRequest> CREATOR;
	static {
		CREATOR = new CommandParcelCreator2(12);
	}
}
