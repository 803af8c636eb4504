/*
 * Stores one page of bookmarked topics, fetched by the BookmarkedTopicsCommand superclass, in the
 * community provider's BookmarkedTopics table. deliverResult loads the stored rows with
 * queryExisting into a map keyed by guid plus item_type. It converts each topic to ContentValues
 * with a hash from TopicsCursorHelper.hashValues, and addUpsertOperation inserts, updates or skips
 * it while removing matched keys. Rows still in the map afterwards are deleted unless their state
 * marks them to keep. The whole list is applied as one batch, and its result count goes into the
 * bundle under OPERATIONS_COUNT_KEY.
 */
package com.zennezo.content.commands;

import app.account.AccountUtil;
import app.community.BookmarkedTopicsCommand;
import app.feed.model.FeedPage;
import app.feed.model.Topic2;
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

import com.zennezo.utils.restorerecords.TopicsCursorHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class SaveTopicsCommand extends BookmarkedTopicsCommand {

	public static final String OPERATIONS_COUNT_KEY = SaveTopicsCommand.class.getName() + ".OPERATIONS_COUNT";
	public static final Uri TOPICS_URI = AppUtils.appendCissParam(WTECommunityContract.BookmarkedTopics.CONTENT_URI);

	@NonNull
	public static final Parcelable.Creator<SaveTopicsCommand> CREATOR = new androidx.fragment.app.d_2(24);

	public SaveTopicsCommand(Account account, int page, int pageSize) {
		super(account, page, pageSize);
	}

	public SaveTopicsCommand(@NonNull Parcel source) {
		super(source);
	}

	/**
	 * The map is consumed here: each matched key is removed whether or not its row changed, so
	 * after the page only rows missing from it remain. When a key matches, values must carry
	 * import_hashcode, since the hashes are compared with equals.
	 */
	public static void addUpsertOperation(@NonNull ArrayList<ContentProviderOperation> operations,
	                                          @Nullable Map<String, LookupData> hashcodeToCachedRecordMap,
	                                          @NonNull ContentValues values) {
		String key = values.getAsString("guid") + values.getAsString("item_type");
		LookupData record = hashcodeToCachedRecordMap != null ? hashcodeToCachedRecordMap.get(key) : null;
		String sourceHashcode = values.getAsString("import_hashcode");
		ContentProviderOperation.Builder builder = null;
		// A key with no stored row, or a null map, produces an insert.
		if (record == null) {
			builder = ContentProviderOperation.newInsert(TOPICS_URI);
		} else if (!sourceHashcode.equals(record.hash)) {
			// record.localId is the row _id taken from column 0 in queryExisting, so the update
			// hits that row only.
			builder = ContentProviderOperation.newUpdate(TOPICS_URI);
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
	 * Builds the lookup from guid plus item_type to the row's _id, hash and state. A null stored
	 * hash is replaced by an empty string. A null guid or type shows up as the text null in the
	 * key, matching how addUpsertOperation builds it. A null cursor gives an empty map, so all
	 * topics are inserted.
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
		try (Cursor cursor = resolver.query(TOPICS_URI, RESTORE_PROJECTION, null, null, null)) {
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
				Topic2 item = (Topic2) data.getItem(i);
				ContentValues buffer = TopicsCursorHelper.toContentValues(item);
				String importHash = TopicsCursorHelper.hashValues(buffer);
				buffer.put("import_hashcode", importHash);
				buffer.put("user_id", userId);
				// Under the 0xF mask, 20 gives 4, so a row stored here is deleted by a later page
				// that no longer contains it.
				buffer.put("state", 20);
				addUpsertOperation(operations, hashcodeToRecordMap, buffer);
			}
			if (hashcodeToRecordMap != null) {
				for (LookupData record : hashcodeToRecordMap.values()) {
					// Rows whose low four state bits equal 1 survive even when absent from the
					// page; for example, state 17 stays and state 20 goes.
					if ((record.state & 0xF) != 1) {
						operations.add(ContentProviderOperation.newDelete(TOPICS_URI)
								.withSelection("_id=?", new String[]{String.valueOf(record.localId)})
								.withYieldAllowed(true)
								.build());
					}
				}
			}
			int operationsCount = 0;
			// An empty list skips applyBatch and leaves the count at 0.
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
