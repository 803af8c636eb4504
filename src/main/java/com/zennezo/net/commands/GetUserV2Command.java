/*
 * Fetches a user record and saves it to local storage. onBuildRequest sends a GET to user/<path>
 * with the id type added. onReadEntry parses the body with UserJsonParser and collects extra
 * account key/value pairs into accountExtras. onEntry corrects the gender, then clears the
 * children, memory records and trying-to-conceive data unless the matching processing flag is set.
 * It saves the user through UserInsertHelper and, on success, puts the helper status in the bundle
 * and copies the extras onto the account. The three flags are parceled, default to false, and must
 * be set before the command runs, since onReadEntry has to fill accountExtras before onEntry uses
 * it.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.model.Child;
import com.zennezo.content.model.MemoryRecord;
import com.zennezo.content.model.User;
import com.zennezo.net.Status;
import com.zennezo.utils.log.Log;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;

/**
 * Command to retrieve user data for specified version of service middle layer.
 */
public class GetUserV2Command extends AuthenticatedServiceCommand<User> {
	
	public static final Parcelable.Creator<GetUserV2Command>
			CREATOR = new Parcelable.Creator<GetUserV2Command>() {
		
		@Override
		public GetUserV2Command[] newArray(int size) {
			return new GetUserV2Command[size];
		}
		
		@Override
		public GetUserV2Command createFromParcel(Parcel parcel) {
			return new GetUserV2Command(parcel);
		}
	};
	
	/**
	 * Each flag gates two things: whether that data is kept on the parsed user, and whether the
	 * helper may clean up and set up the active items of that kind.
	 */
	public boolean childrenProcessingEnabled;
	public boolean memoryRecordsProcessingEnabled;
	public boolean tryingToConceiveProcessingEnabled;
	/**
	 * Replaced with a new map on every parse. LinkedHashMap keeps the parsed order, so the extras
	 * are applied to the account in that order.
	 */
	public @Nullable LinkedHashMap<String, String> accountExtras;
	
	/**
	 * Extract {@link UserInsertHelper.Status} from a bundle.
	 *
	 * @param outData Command bundle.
	 * @return {@code null} if bundle {@code outData} is {@code null}.
	 */
	@Nullable
	public static UserInsertHelper.Status getStatus(@Nullable Bundle outData) {
		// The status is stored only when insertion succeeds, so this returns null after a failure.
		return outData == null ? null : outData.<UserInsertHelper.Status>getParcelable(
				ZenneZoConfig.Intent.EXTRA_USER_CHANGE_STATUS);
	}
	
	/**
	 * Constructs command request for Service Middle Layer version 2.
	 * @param account the account.
	 * @param userIdOrEmail user id or email.
	 */
	public GetUserV2Command(@NonNull Account account, @NonNull String userIdOrEmail) {
		// Passes 2 as the version argument of the superclass constructor.
		super(account, 2, userIdOrEmail);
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
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		ParcelCompat.writeBoolean(out, this.childrenProcessingEnabled);
		ParcelCompat.writeBoolean(out, this.memoryRecordsProcessingEnabled);
		// The three booleans must be written in the same order the parcel constructor reads them.
		ParcelCompat.writeBoolean(out, this.tryingToConceiveProcessingEnabled);
	}
	
	/**
	 * Constructor using Parcel.
	 *
	 * @param parcel Parcel to read from.
	 */
	public GetUserV2Command(@NonNull Parcel parcel) {
		super(parcel);
		this.childrenProcessingEnabled = ParcelCompat.readBoolean(parcel);
		this.memoryRecordsProcessingEnabled = ParcelCompat.readBoolean(parcel);
		this.tryingToConceiveProcessingEnabled = ParcelCompat.readBoolean(parcel);
	}
	
	public GetUserV2Command(@NonNull Account account, int version,
							   @NonNull String userIdOrEmail) {
		// Same as the two-argument constructor, except that the caller chooses the version.
		super(account, version, userIdOrEmail);
	}

	@Override
	public void onEntry(@Nullable User user, int statusCode, Bundle outData) {
		boolean success = false;
		if (user != null) {
			final Account account = getAccount();
			final Context context = getContext();

			// The return value tells whether the user was changed, and it is passed on as the
			// dirty flag.
			final boolean isDirty = AccountManagerHelper.fixGender(context, account, user);

			final ContentResolver contentResolver = context.getContentResolver();

			final boolean childrenProcessingEnabled = isChildrenProcessingEnabled();
			if (!childrenProcessingEnabled) {
				// An empty array stands in for the parsed children. The same flag also turns off
				// child cleanup and active-child setup in the helper.
				user.setChildren(new Child[0]);
			}

			final boolean memoryRecordsProcessingEnabled = isMemoryRecordsProcessingEnabled();
			if (!memoryRecordsProcessingEnabled) {
				user.setMemoryRecords(new MemoryRecord[0]);
			}

			final boolean tryingToConceiveProcessingEnabled = isTryingToConceiveProcessingEnabled();
			if (!tryingToConceiveProcessingEnabled) {
				user.setTryingToConceive(null);
			}

			// Each processing flag is passed as both the cleanup switch and the setup switch for
			// its kind of data.
			final UserInsertHelper helper = new UserInsertHelper(context, contentResolver)
					.setAccount(account)
					.setUser(user)
					.setUserDirty(isDirty)
					.setChildrenCleanupAllowed(childrenProcessingEnabled)
					.setSetupActiveChildEnabled(childrenProcessingEnabled)
					.setMemoryRecordsCleanupAllowed(memoryRecordsProcessingEnabled)
					.setSetupActiveMemoryRecordsEnabled(memoryRecordsProcessingEnabled)
					.setTryingToConceiveCleanupAllowed(tryingToConceiveProcessingEnabled)
					.setSetupActiveTryingToConceiveEnabled(tryingToConceiveProcessingEnabled);
			try {
				final UserInsertHelper.Status status = helper.execute();
				// The result counts as success only when the helper itself reports it; a thrown
				// exception leaves success false.
				success = status.success;
				if (success) {
					outData.putParcelable(ZenneZoConfig.Intent.EXTRA_USER_CHANGE_STATUS,
							status);
					if (this.accountExtras != null) {
						// The helper's new account is used when it has one, and the original
						// account otherwise. Each extra is then set as a string on that account's
						// info.
						final Account a = status.newAccount;
						final AccountInfo info = AccountManagerHelper.getAccountInfo(context,
								a != null ? a : status.originalAccount);
						for (Map.Entry<String, String> e : this.accountExtras.entrySet()) {
							info.setString(e.getKey(), e.getValue());
						}
					}
				}
			} catch (RemoteException | OperationApplicationException e) {
				// The exception is logged and swallowed, so the bundle still ends with an ERROR
				// status.
				Log.crashlytics("GetUserV2Command", "Unable to insert user information", e);
			}
		}
		if (success) {
			// The HTTP statusCode is passed through on both paths; only the Status value differs.
			Status.SUCCESS.setStatus(outData, statusCode);
		} else {
			Status.ERROR.setStatus(outData, statusCode);
		}
	}

	@Nullable
	@Override
	public User onReadEntry(JsonReader reader, Bundle outData) throws JSONException, IOException {
		final BadRequestHandler handler = getBadRequestHandler();
		// A fresh map here means extras from an earlier parse never carry over into this one.
		this.accountExtras = new LinkedHashMap<>();
		final User user = UserJsonParser.readUser(reader, handler, this.accountExtras);
		if (handler.hasError()) {
			// Parser errors collected by the handler go to throwException with the code 200, even
			// though the HTTP response itself succeeded.
			throwException("GetUserV2Command", 200, handler);
		}
		return user;
	}
	
	/**
	 * This flag is only read in onEntry and when the command is parceled, so it must be set before
	 * the command is submitted.
	 */
	public final void setChildrenProcessingEnabled(boolean enabled) {
		this.childrenProcessingEnabled = enabled;
	}
	
	/**
	 * If {@code true}, child/children and active child will be persisted, otherwise changes won't
	 * be applied.
	 *
	 * @return {@code true} if enabled, {@code false} by default.
	 */
	public final boolean isChildrenProcessingEnabled() {
		// Returns false unless setChildrenProcessingEnabled(true) was called or the parcel
		// restored true.
		return this.childrenProcessingEnabled;
	}

	public void setMemoryRecordsProcessingEnabled(boolean enabled) {
		this.memoryRecordsProcessingEnabled = enabled;
	}

	public final boolean isMemoryRecordsProcessingEnabled() {
		return this.memoryRecordsProcessingEnabled;
	}

	public void setTryingToConceiveProcessingEnabled(boolean enabled) {
		this.tryingToConceiveProcessingEnabled = enabled;
	}

	public final boolean isTryingToConceiveProcessingEnabled() {
		return this.tryingToConceiveProcessingEnabled;
	}
}
