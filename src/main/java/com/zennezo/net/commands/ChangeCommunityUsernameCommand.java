/*
 * Posts a new community alias for an account as JSON to the Community/api/v1/users/updateAlias
 * path and keeps a per-account pending-change flag. The flag lives in the account info under
 * "uunm_is_dirty". setUsernameChanged writes it as the string form of a boolean, and isChanged
 * reads it back as a boolean. When a response is processed, the command records SUCCESS with the
 * HTTP code and clears the flag, so isChanged then reports false.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.net.Status;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command to change a username for a community user.
 **/
public class ChangeCommunityUsernameCommand extends CommunityJSONServiceCommand {
	public static final Parcelable.Creator<ChangeCommunityUsernameCommand> CREATOR =
			new Parcelable.Creator<ChangeCommunityUsernameCommand>() {
		@Override
		public ChangeCommunityUsernameCommand createFromParcel(Parcel source) {
			return new ChangeCommunityUsernameCommand(source);
		}

		@Override
		public ChangeCommunityUsernameCommand[] newArray(int size) {
			return new ChangeCommunityUsernameCommand[size];
		}
	};

	public static final String CLASS_NAME = ChangeCommunityUsernameCommand.class.getName();

	public final String username;

	/**
	 * Yields false when the key has never been set for this account.
	 */
	public static boolean isChanged(@NonNull Context context, @NonNull Account account) {
		return AccountManagerHelper.getAccountInfo(context, account)
				.getBoolean("uunm_is_dirty", false);
	}

	public static void setUsernameChanged(@NonNull Context context,
										  @NonNull Account account,
										  boolean value) {
		AccountManagerHelper.getAccountInfo(context, account)
				.setString("uunm_is_dirty", String.valueOf(value));
	}

	public ChangeCommunityUsernameCommand(@NonNull Account account,
										  @Nullable String username) {
		super(account);
		this.username = username;
	}

	/**
	 * Superclass fields are read first, in the order writeToParcel writes them, and the username
	 * is read last.
	 */
	public ChangeCommunityUsernameCommand(Parcel in) {
		super(in);
		username = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(username);
	}

	@Override
	public boolean allowSkippedUser() {
		return false;
	}

	@Override
	public void onBuildRequest(@NonNull Uri.Builder uriBuilder,
								  @NonNull Request.Builder requestBuilder) throws JSONException {
		final String url = uriBuilder
				.appendEncodedPath("Community/api/v1/users/updateAlias")
				.toString();
		requestBuilder.url(url);
		// The body comes from onBuildBody, which is public and not final, so a subclass can
		// replace it; by default it wraps username through buildAliasJson.
		final String content = onBuildBody();
		new StringBuilder().append("Request [POST]: ").append(url).append(", body: ").append(content);
		requestBuilder.post(RequestBody.create(content, MEDIA_TYPE_JSON));
	}

	@Override
	public void onProcessHttpResponse(int responseCode,
										 @NonNull Response response,
										 @NonNull ResponseBody responseBody,
										 @NonNull Bundle resultData) throws JSONException, IOException {
		Status.SUCCESS.setStatus(resultData, responseCode);
		// The flag is cleared after the status is set, using the context and account held by the
		// superclass.
		setUsernameChanged(getContext(), getAccount(), false);
	}

	@NonNull
	public String onBuildBody() throws JSONException {
		return buildAliasJson(username);
	}

	/**
	 * Produces a single-key object, {"NewAlias": newAlias}.
	 */
	public final String buildAliasJson(@NonNull String newAlias) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("NewAlias", newAlias);
		return obj.toString();
	}

}
