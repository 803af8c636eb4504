/*
 * Looks up the status of a user by id without an account. It reads three flags: email verified,
 * has password, and exists. The request is a GET to user/<userId>/status. The authenticator comes
 * from ServiceCommandAuthenticatorFactory with type 2, and the command opts out of the 403
 * interceptor. The user path type is -1 because the id already sits in the path. onReadEntry
 * builds a UserStatus, and onEntry stores it under DATA_KEY on success or sets a 500 error when
 * nothing was parsed. getData reads the stored result back.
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
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.UserStatus;
import com.zennezo.net.Status;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticator;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticatorFactory;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;

public class GetUserStatusCommand extends UserServiceV2EntryBaseCommand<UserStatus> {
	
	public static final String SIMPLE_NAME = GetUserStatusCommand.class.getSimpleName();
	
	/**
	 * Unlike the sibling commands, this key is built from the simple class name, not the fully
	 * qualified one.
	 */
	public static final String DATA_KEY = SIMPLE_NAME + ".DATA";
	
	public static final Parcelable.Creator<GetUserStatusCommand> CREATOR = new Parcelable.Creator<GetUserStatusCommand>() {
		
		@Override
		public GetUserStatusCommand[] newArray(int size) {
			return new GetUserStatusCommand[size];
		}
		
		@Override
		public GetUserStatusCommand createFromParcel(Parcel parcel) {
			return new GetUserStatusCommand(parcel);
		}
	};
	
	public final String userId;

	public GetUserStatusCommand(String userId) {
		// The cast selects the Account-typed superclass constructor and passes no account.
		super((Account)null);
		this.userId = userId;
	}
	
	@Override
	public boolean requires403Interceptor() {
		// Returning false keeps this command out of 403 interception.
		return false;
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
		GetUserStatusCommand that = (GetUserStatusCommand) obj;
		return ObjectsCompat.equals(this.userId, that.userId);
	}
	
	@Override
	@NonNull
	public ServiceCommandAuthenticator getAuthenticator() {
		// The factory is asked for an authenticator for this command's account, with 2 as the
		// second argument.
		return ServiceCommandAuthenticatorFactory.getInstance(getAccount(), 2);
	}

	@Override
	public int getUserPathType() {
		// We use user id in request path instead.
		return -1;
	}

	@Override
	public void onBuildRequest(@NonNull Uri.Builder builder, @NonNull Request.Builder request)
			throws JSONException {
		// appendEncodedPath inserts userId without percent-encoding, so callers must pass an id
		// that is already path-safe; "status" goes through appendPath, which does encode.
		builder.appendEncodedPath("user");
		builder.appendEncodedPath(this.userId);
		builder.appendPath("status");
		final String url = builder.toString();
		request.url(url);
		new StringBuilder().append("Request [GET]: ").append(url);
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// The userId must be written after the superclass state, because the parcel constructor
		// reads it in that order.
		out.writeString(this.userId);
	}

	@Override
	public void onEntry(@Nullable UserStatus entry, int statusCode, Bundle outData) {
		if (entry != null) {
			outData.putParcelable(DATA_KEY, entry);
			Status.SUCCESS.setStatus(outData, statusCode);
		} else {
			// A missing entry always reports 500 and ignores the HTTP statusCode it was given.
			Status.ERROR.setStatus(outData, 500);
		}
	}

	@Override
	public UserStatus onReadEntry(JsonReader reader, Bundle extra) throws JSONException, IOException {
		// Each known key falls back to false when it cannot be read as a boolean. Keys that are
		// absent leave whatever UserStatus sets by default, and unknown keys are skipped.
		final UserStatus userStatus = new UserStatus();
		reader.beginObject();
		while (reader.hasNext()) {
			final String name = reader.nextName();
			switch (name) {
				case "EmailVerified": {
					userStatus.setEmailVerified(ContentUtils.optBoolean(reader, false));
					break;
				}
				case "HasPassword": {
					userStatus.setHasPassword(ContentUtils.optBoolean(reader, false));
					break;
				}
				case "Exists": {
					userStatus.setExists(ContentUtils.optBoolean(reader, false));
					break;
				}
				default:
					reader.skipValue();
			}
		}
		reader.endObject();
		return userStatus;
	}

	/**
	 * Constructor using Parcel.
	 * 
	 * @param parcel Parcel to read from.
	 */
	public GetUserStatusCommand(@NonNull Parcel parcel) {
		super(parcel);
		// Reads the id after the superclass state, which is the same order writeToParcel uses.
		this.userId = parcel.readString();
	}
	
	/**
	 * Extract {@linkplain UserStatus} from command bundle after successful retrieval.
	 * 
	 * @param outData Command bundle.
	 * @return {@link UserStatus} or null if none was obtained.
	 */	
	@Nullable
	public static UserStatus getData(@Nullable Bundle outData) {
		return outData == null ? null : outData.<UserStatus>getParcelable(DATA_KEY);
	}

	@Override
	public int hashCode() {
		// The userId may be null; ObjectsCompat.hash accepts null elements.
		return ObjectsCompat.hash(super.hashCode(), this.userId);
	}
}
