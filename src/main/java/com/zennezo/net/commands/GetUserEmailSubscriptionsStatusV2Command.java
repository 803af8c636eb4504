/*
 * Fetches a user's email subscription flags and returns them through the command bundle.
 * onBuildRequest appends "user" and the user path, then adds the id type through addUserIdType.
 * onReadEntry walks the top-level JSON object and hands the "Subscriptions" member to
 * readSubscriptions, which fills an EmailSubscriptionStatus. onEntry stores that object under
 * DATA_KEY and marks success, and getData reads it back for callers.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.EmailSubscriptionStatus;
import com.zennezo.net.Status;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;

public class GetUserEmailSubscriptionsStatusV2Command extends AuthenticatedServiceCommand<EmailSubscriptionStatus> {
	
	public static final String CLASS_NAME = 
			GetUserEmailSubscriptionsStatusV2Command.class.getName();
	
	/**
	 * The key is built from the fully qualified class name, which keeps it apart from keys that
	 * other commands put in a bundle.
	 */
	public static final String DATA_KEY = CLASS_NAME + ".DATA";
	
	/**
	 * This class adds no fields of its own, so the parcel constructor leaves all restored state to
	 * the superclass.
	 */
	public static final Parcelable.Creator<GetUserEmailSubscriptionsStatusV2Command> CREATOR = new Parcelable.Creator<GetUserEmailSubscriptionsStatusV2Command>() {
		
		@Override
		public GetUserEmailSubscriptionsStatusV2Command[] newArray(int size) {
			return new GetUserEmailSubscriptionsStatusV2Command[size];
		}
		
		@Override
		public GetUserEmailSubscriptionsStatusV2Command createFromParcel(Parcel parcel) {
			return new GetUserEmailSubscriptionsStatusV2Command(parcel);
		}
	};

	public GetUserEmailSubscriptionsStatusV2Command(@Nullable Account account, int userIdType,
			@NonNull String userIdOrEmail) {
		super(account, userIdType, userIdOrEmail);
	}
	
	@Override
	public void onBuildRequest(@NonNull Uri.Builder builder, @NonNull Request.Builder request)
			throws JSONException {
		builder.appendPath("user").appendPath(getUserPath());
		addUserIdType(builder);
		final String url = builder.toString();
		request.url(url);
		new StringBuilder().append("Request [GET]: ").append(url);
	}
	
	public GetUserEmailSubscriptionsStatusV2Command(Parcel parcel) {
		super(parcel);
	}

	@Override
	public void onEntry(@Nullable EmailSubscriptionStatus status,
			int statusCode, Bundle outData) {
		// Success is reported even when status is null, so getData can return null after a
		// successful run.
		outData.putParcelable(DATA_KEY, status);
		Status.SUCCESS.setStatus(outData, statusCode);
	}

	@Override
	public EmailSubscriptionStatus onReadEntry(JsonReader reader, Bundle outData)
			throws JSONException, IOException {
		// Every top-level member other than "Subscriptions" is skipped, so a response without it
		// yields an empty status object.
		final EmailSubscriptionStatus status = new EmailSubscriptionStatus();
		reader.beginObject();
		while (reader.hasNext()) {
			final String name = reader.nextName();
			switch (name) {
				case "Subscriptions": {
					readSubscriptions(reader, status);
					break;
				}
				default:
					reader.skipValue();
			}
		}
		reader.endObject();
		return status;
	}

	/**
	 * Expects an object keyed by subscription code, each value an object with an "IsActive"
	 * member; for example {"abc":{"IsActive":true}} leads to putStatus("abc", true).
	 */
	public static void readSubscriptions(@NonNull JsonReader reader,
			@NonNull EmailSubscriptionStatus status) throws JSONException, IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			final String code = reader.nextName();
			// Each code starts as false, so a code object without "IsActive" is stored as
			// inactive.
			boolean value = false;
			reader.beginObject();
			while (reader.hasNext()) {
				final String name = reader.nextName();
				switch (name) {
					case "IsActive":
						// The current value is passed as the default, so an "IsActive" that
						// repeats inside one object leaves its last readable value.
						value  = ContentUtils.optBoolean(reader, value);
						break;
					default:
						reader.skipValue();
				}
			}
			reader.endObject();
			// putStatus runs once per code, after that code's object has been fully consumed.
			status.putStatus(code, value);
		}
		reader.endObject();
	}
	
	@Nullable
	public static EmailSubscriptionStatus getData(@Nullable Bundle bundle) {
		// A null bundle gives null instead of throwing.
		return bundle == null ? null : bundle.<EmailSubscriptionStatus>
		getParcelable(DATA_KEY);
	}
}
