/*
 * Requests the notification settings of a numeric user id and returns them through the command
 * bundle. onBuildRequest builds a GET to user/<userId>/notification-settings. onReadEntry leaves
 * all JSON parsing to UserNotificationSettingsReader, and onEntry marks success and stores the
 * result under SETTINGS_KEY. The userId is written to the parcel after the superclass state and
 * takes part in equals and hashCode, so commands for different users are never equal.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.model.UserNotificationSettings;
import com.zennezo.net.Status;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

public class GetUserNotificationSettingsCommand extends AccountServiceCommand<UserNotificationSettings> {
	
	public static final String CLASS_NAME = GetUserNotificationSettingsCommand.class.getName();
	
	public static final Parcelable.Creator<GetUserNotificationSettingsCommand> CREATOR 
		= new Parcelable.Creator<GetUserNotificationSettingsCommand>() {
		
		@Override
		public GetUserNotificationSettingsCommand[] newArray(int size) {
			return new GetUserNotificationSettingsCommand[size];
		}
		
		@Override
		public GetUserNotificationSettingsCommand createFromParcel(Parcel parcel) {
			return new GetUserNotificationSettingsCommand(parcel);
		}
	};
	
	public static final String SETTINGS_KEY = CLASS_NAME + ".SETTINGS";
	
	/**
	 * Obtain settings from command bundle.
	 * 
	 * @param outData Command bundle.
	 * @return The settings.
	 */
	public static UserNotificationSettings getSettings(Bundle outData) {
		// A null bundle gives null, and so does a bundle that holds no settings.
		return outData == null ? null : outData.<UserNotificationSettings>getParcelable(SETTINGS_KEY);
	}
	
	/**
	 * Written into the path as a decimal string; for example, 42 gives
	 * user/42/notification-settings.
	 */
	public final long userId;

	public GetUserNotificationSettingsCommand(Account account, 
			long userId) {
		super(account);
		this.userId = userId;
	}

	@Override
	public void onBuildRequest(@NonNull Uri.Builder builder, @NonNull Request.Builder request)
			throws JSONException {
		builder.appendPath("user");
		builder.appendPath(String.valueOf(this.userId));
		builder.appendPath("notification-settings");
		final String url = builder.build().toString();
		new StringBuilder().append("Request [GET]: ").append(url);
		request.url(url);
	}

	@Override
	public void onEntry(@Nullable UserNotificationSettings settings, int statusCode, Bundle outData) {
		// Success is set whether or not settings is null.
		Status.SUCCESS.setStatus(outData, statusCode);
		outData.putParcelable(SETTINGS_KEY, settings);
	}

	@Override
	public UserNotificationSettings onReadEntry(JsonReader reader,
			SimpleDateFormat dateFormat) throws JSONException, IOException {
		return UserNotificationSettingsReader.read(reader);
	}

	/**
	 * Constructor using Parcel.
	 * 
	 * @param parcel Parcel to read from.
	 */
	public GetUserNotificationSettingsCommand(Parcel parcel) {
		super(parcel);
		// The long is read after the superclass state, which is the same order writeToParcel
		// writes it in.
		this.userId = parcel.readLong();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// This must stay the last write, to match the read order in the parcel constructor.
		out.writeLong(this.userId);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Comparing getClass() means an instance of a subclass never equals an instance of this
		// class.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}
		GetUserNotificationSettingsCommand that = (GetUserNotificationSettingsCommand) obj;
		// Superclass equality has already been checked, so only the user id is left to compare.
		return this.userId == that.userId;
	}

	@Override
	public int hashCode() {
		// The superclass hash is mixed in, which keeps hashCode consistent with equals.
		return ObjectsCompat.hash(super.hashCode(), this.userId);
	}

	public void submit(Context context) {
		// Delegates to the two-argument submit, passing null as the second argument.
		submit(context, null);
	}
}
