/*
 * Fetches the signed-in user's Community profile and saves its avatar and role both to the result
 * Bundle and through UpdateAvatarCommand.saveAvatar. processJsonResponse parses the body with
 * ResponseParsers.readMember and hands its url and thumbnail to saveProfile as the avatar and the
 * role. Parse failures replace the result with ERROR and code 500, and the reader is closed on
 * every path. The notify flag, set by the caller, is passed on to saveAvatar and parceled after
 * the superclass fields.
 */
package app.community;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.util.JsonReader;

import app.ads2.Reminder;
import app.bridge.status.ResultStatus;

import com.zennezo.utils.CommonUtils;

import java.net.HttpURLConnection;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Command to retrieve user's Community profile.
 */
public final class UserProfileRequest extends AccountCommand {

	public static final String AVATAR_URL_KEY = UserProfileRequest.class.getName() + ".AVATAR_URL";
	public static final String USER_ROLE_KEY = UserProfileRequest.class.getName() + ".USER_ROLE";

	public boolean notify;

	public UserProfileRequest(Account account) {
		super(account);
	}

	public UserProfileRequest(Parcel in) {
		super(in);
	}

	@Override
	public final boolean isArchivable() {
		return false;
	}

	@Override
	public final void processJsonResponse(
			int responseCode, Response request,
			ResponseBody response, Bundle resultData) {
		JsonReader reader = null;
		try {
			reader = openJsonReader(response);
			Reminder community = ResponseParsers.readMember(reader);
			saveProfile(community.url, community.thumbnail, responseCode, resultData);
		} catch (IllegalStateException | AssertionError e) {
			logFailure("Unable to parse community response", e);
			ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, resultData);
		} finally {
			CommonUtils.closeQuietly(reader);
		}
	}

	@Override
	public final void buildUrl(Uri.Builder urlBuilder, Request.Builder requestBuilder) {
		// No body is set, so the request goes out as a GET.
		requestBuilder.url(urlBuilder
				.appendEncodedPath("Community/api/v1/users/profile")
				.toString());
	}

	public final void saveProfile(
			String avatar, String userRole, int responseCode,
			Bundle resultData
	) {
		resultData.putString(AVATAR_URL_KEY, avatar);
		resultData.putString(USER_ROLE_KEY, userRole);
		// The Bundle is marked SUCCESS before the avatar is saved, so the status depends only on
		// parsing.
		ResultStatus.SUCCESS.writeToBundle(responseCode, resultData);

		Context context = this.context;
		Account account = this.account;
		boolean notify = this.notify;
		// notify is read from the field at call time, and the final false is passed as is.
		UpdateAvatarCommand.saveAvatar(
				context, account, avatar, userRole, notify, false
		);
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeBoolean(this.notify);
	}

	public static final Creator<UserProfileRequest> CREATOR;
	static {
		CREATOR = new TypedParcelCreator<>(10);
	}
}
