/*
 * Stores one page of joined groups, fetched by the JoinedGroupsFeed superclass, in the community
 * provider's JoinedGroups table. deliverResult reads the stored rows with queryExisting into a map
 * keyed by guid plus item_type. It turns each group into ContentValues carrying a content hash,
 * and addUpsertOperation inserts, updates or skips each one while removing matched keys from the
 * map. Rows left in the map afterwards are deleted unless their state says to keep them.
 * Everything runs as one batch, and the number of results is put in the bundle under
 * OPERATIONS_COUNT_KEY.
 */
package com.zennezo.content.commands;

import app.account.AccountUtil;
import app.community.JoinedGroupsFeed;
import app.feed.model.FeedPage;
import app.feed.model.Group2;
import app.bridge.status.ResultStatus;
import com.zennezo.content.WTECommunityContract;
import app.util2.AppUtils;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.zennezo.utils.restorerecords.GroupsCursorHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class SaveGroupsCommand extends JoinedGroupsFeed {

	public static final String OPERATIONS_COUNT_KEY = SaveGroupsCommand.class.getName() + ".OPERATIONS_COUNT";
	public static final Uri GROUPS_URI = AppUtils.appendCissParam(WTECommunityContract.JoinedGroups.CONTENT_URI);

	@NonNull
	public static final Parcelable.Creator<SaveGroupsCommand> CREATOR = new androidx.fragment.app.b_2(24);

	public SaveGroupsCommand(Account account, int page, int pageSize) {
		super(account, page, pageSize);
	}

	public SaveGroupsCommand(@NonNull Parcel source) {
		super(source);
	}

	/**
	 * The map is consumed here: a matched key is removed whether or not its row changed, so after
	 * a page the map holds only rows the page did not contain. When a key matches, values must
	 * carry import_hashcode, because the two hashes are compared with equals.
	 */
	public static void addUpsertOperation(@NonNull ArrayList<ContentProviderOperation> operations,
	                                       @Nullable Map<String, LookupData> hashcodeToCachedRecordMap,
	                                       @NonNull ContentValues values) {
		String key = values.getAsString("guid") + values.getAsString("item_type");
		LookupData record = hashcodeToCachedRecordMap != null ? hashcodeToCachedRecordMap.get(key) : null;
		String sourceHashcode = values.getAsString("import_hashcode");
		ContentProviderOperation.Builder builder = null;
		// No stored row with this key, or no map at all, means an insert.
		if (record == null) {
			builder = ContentProviderOperation.newInsert(GROUPS_URI);
		} else if (!sourceHashcode.equals(record.hash)) {
			// record.localId holds the row _id read from column 0 in queryExisting, so the update
			// targets exactly that row.
			builder = ContentProviderOperation.newUpdate(GROUPS_URI);
			builder.withSelection(
					"_id=?",
					new String[]{String.valueOf(record.localId)});
			hashcodeToCachedRecordMap.remove(key);
		} else {
			hashcodeToCachedRecordMap.remove(key);
		}
		if (builder != null) {
			builder.withValues(values);
			builder.withYieldAllowed(true);
			operations.add(builder.build());
		}
	}

	/**
	 * Maps guid plus item_type to the row's _id, hash and state. A null stored hash becomes an
	 * empty string. A null guid or type appears as the text null in the key, just as it does when
	 * addUpsertOperation concatenates getAsString results. A null cursor yields an empty map, so
	 * every group in the page is inserted.
	 */
	@NonNull
	@WorkerThread
	public static Map<String, LookupData> queryExisting(@NonNull ContentResolver resolver) {
		final String[] RESTORE_PROJECTION = {
				"_id",
				"guid",
				"item_type",
				"import_hashcode",
				"state"
		};
		Map<String, LookupData> result;
		try (Cursor cursor = resolver.query(GROUPS_URI, RESTORE_PROJECTION, null, null, null)) {
			if (cursor != null) {
				result = new HashMap<>();
				while (cursor.moveToNext()) {
					String hash = cursor.getString(3);
					String key = cursor.getString(1) + cursor.getString(2);
					hash = hash != null ? hash : "";
					result.put(key, new LookupData(cursor.getLong(0), key, hash, cursor.getInt(4)));
				}
			} else {
				result = Collections.emptyMap();
			}
		}
		return result;
	}

	@Override
	public final void deliverResult(@NonNull FeedPage data, int previousFeedSize, @NonNull Bundle bundle) {
		ArrayList<?> items = data.items;
		try {
			long userId = AccountUtil.createProfile(context, account).getUserId();
			ContentResolver resolver = context.getContentResolver();
			Map<String, LookupData> hashcodeToRecordMap = queryExisting(resolver);
			ArrayList<ContentProviderOperation> operations = new ArrayList<>();
			for (int i = 0, size = items.size(); i < size; i += 1) {
				Group2 item = (Group2) data.getItem(i);
				ContentValues buffer = GroupsCursorHelper.toContentValues(item);
				String importHash = GroupsCursorHelper.computeKey(buffer);
				buffer.put("import_hashcode", importHash);
				buffer.put("user_id", userId);
				// Under the 0xF mask, 20 gives 4, so rows written here can be deleted later by a
				// page that lacks them.
				buffer.put("state", 20);
				addUpsertOperation(operations, hashcodeToRecordMap, buffer);
			}
			if (hashcodeToRecordMap != null) {
				for (LookupData record : hashcodeToRecordMap.values()) {
					// Rows whose low four state bits equal 1 are kept even when missing from this
					// page; for example, state 17 is kept and state 20 is deleted.
					if ((record.state & 0xF) != 1) {
						operations.add(ContentProviderOperation.newDelete(GROUPS_URI)
								.withSelection("_id=?", new String[]{String.valueOf(record.localId)})
								.withYieldAllowed(true)
								.build());
					}
				}
			}
			int operationsCount = 0;
			// With no operations, applyBatch is skipped and the count stays 0.
			if (!operations.isEmpty()) {
				ContentProviderResult[] result = resolver.applyBatch("com.zennezo.provider.community", operations);
				operationsCount = result.length;
			}
			bundle.putInt(OPERATIONS_COUNT_KEY, operationsCount);
			ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, bundle);
		} catch (SQLException | RemoteException | OperationApplicationException e) {
			logFailure("Fail to save " + items.size() + " joined groups ", e);
			ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, bundle);
		}
	}
}
