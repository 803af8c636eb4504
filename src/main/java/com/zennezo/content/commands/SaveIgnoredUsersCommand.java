/*
 * Mirrors a delivered list of ignored authors into the ignored-users table in one provider batch.
 * deliverUsers reads the stored rows into a map keyed by author_guid. queueAuthorOperation then
 * turns each incoming author into an insert, an update or nothing, and removes every matched entry
 * from that map. Whatever is left in the map afterwards is deleted unless its state marks it as
 * pending. The number of applied operations and a status code go into the result bundle.
 */
package com.zennezo.content.commands;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import app.account.AccountUtil;
import app.util2.AppUtils;
import app.community.IgnoredUsersRequest;
import app.sync2.IgnoredUsersContract;
import app.feed.model.Author;
import app.bridge.status.ResultStatus;

import com.zennezo.utils.restorerecords.AuthorCursorHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class SaveIgnoredUsersCommand extends IgnoredUsersRequest {
    /**
     * Bundle key for how many batch operations were applied; it holds 0 when nothing needed to
     * change.
     */
    public static final String OPERATIONS_COUNT_EXTRA = SaveIgnoredUsersCommand.class.getName().concat(".OPERATIONS_COUNT");
    /**
     * Every insert, update and delete in this class targets this URI.
     */
    public static final Uri IGNORED_USERS_URI = AppUtils.appendCissParam(IgnoredUsersContract.contentUri);
    public static final Parcelable.Creator<SaveIgnoredUsersCommand> CREATOR = new androidx.fragment.app.b_2(25);

    public SaveIgnoredUsersCommand(Account acc) {
        super(acc);
    }

    public SaveIgnoredUsersCommand(Parcel in) {
        super(in);
    }

    @Override
    public final void deliverUsers(Author[] authorArr, int i10, Bundle bundle) {
        try {
            Context context = this.context;
            // Each saved row is tagged with the current account's user id.
            long jV = AccountUtil.createProfile(context, this.account).getUserId();
            ContentResolver contentResolver = context.getContentResolver();
            Map<String, AuthorRecord> mapQueryExistingAuthors = queryExistingAuthors(contentResolver);
            ArrayList<ContentProviderOperation> arrayList = new ArrayList<>();
            for (Author author : authorArr) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("author_guid", author.role);
                contentValues.put("author_name", author.name);
                contentValues.put("author_avatar_url", author.avatarUrl);
                // At this point the values hold only the guid, name and avatar URL, so the key
                // cannot depend on user_id or state, which are added after it.
                contentValues.put("import_hashcode", AuthorCursorHelper.computeKey(contentValues));
                contentValues.put("user_id", Long.valueOf(jV));
                // Every saved author gets state 20. Because 20 & 15 is 4, a row of this kind that
                // is no longer delivered on a later sync is deleted by the loop below.
                contentValues.put("state", 20);
                queueAuthorOperation(arrayList, mapQueryExistingAuthors, contentValues);
            }
            if (mapQueryExistingAuthors != null) {
                // Authors no longer returned are deleted unless their state marks them as pending
                for (AuthorRecord authorRecord : mapQueryExistingAuthors.values()) {
                    // Only the low four bits are tested: state 17 gives 1 and is kept, while state
                    // 20 gives 4 and is deleted.
                    if ((authorRecord.state & 15) != 1) {
                        arrayList.add(ContentProviderOperation.newDelete(IGNORED_USERS_URI).withSelection("_id=?", new String[]{String.valueOf(authorRecord.userId)}).withYieldAllowed(true).build());
                    }
                }
            }
            // applyBatch returns one result per operation, so the count equals the list size; an
            // empty list skips the provider call entirely.
            int length = !arrayList.isEmpty() ? contentResolver.applyBatch("com.zennezo.provider.community", arrayList).length : 0;
            bundle.putInt(OPERATIONS_COUNT_EXTRA, length);
            ResultStatus.SUCCESS.writeToBundle(200, bundle);
        } catch (SQLException | RemoteException | OperationApplicationException e5) {
            logFailure("Fail to save " + authorArr.length + " ignored users ", e5);
            ResultStatus.ERROR.writeToBundle(500, bundle);
        }
    }

    /**
     * Decides what one incoming author needs. No stored record means an insert. A record whose
     * guid field differs from the new import_hashcode means an update of that row, selected by the
     * record's userId as _id. An equal one means no operation. Matched guids are removed from the
     * map so deliverUsers can treat the remainder as stale, and a second author with the same guid
     * then finds nothing and is queued as an insert.
     */
    public static void queueAuthorOperation(ArrayList<ContentProviderOperation> operations, Map<String, AuthorRecord> authorRecordsByGuid, ContentValues authorValues) {
        ContentProviderOperation.Builder builderNewInsert;
        String guidValue = authorValues.getAsString("author_guid");
        AuthorRecord record = authorRecordsByGuid != null ? authorRecordsByGuid.get(guidValue) : null;
        String importHashCode = authorValues.getAsString("import_hashcode");
        Uri uri = IGNORED_USERS_URI;
        if (record == null) {
            builderNewInsert = ContentProviderOperation.newInsert(uri);
        } else if (!importHashCode.equals(record.guid)) {
            builderNewInsert = ContentProviderOperation.newUpdate(uri);
            builderNewInsert.withSelection("_id=?", new String[]{String.valueOf(record.userId)});
            // Removal only happens when a record was found, so the immutable empty map from
            // queryExistingAuthors is never modified.
            authorRecordsByGuid.remove(guidValue);
        } else {
            builderNewInsert = null;
            authorRecordsByGuid.remove(guidValue);
        }
        if (builderNewInsert != null) {
            builderNewInsert.withValues(authorValues);
            builderNewInsert.withYieldAllowed(true);
            operations.add(builderNewInsert.build());
        }
    }

    /**
     * Loads the id, author_guid, import_hashcode and state of every ignored-user row into a map
     * keyed by author_guid. A null cursor gives an empty immutable map. If two rows share a guid,
     * the later one replaces the earlier in the map, so the earlier row is neither updated nor
     * deleted.
     */
    public static Map<String, AuthorRecord> queryExistingAuthors(ContentResolver contentResolver) {
        String[] strArr = {"_id", "author_guid", "import_hashcode", "state"};
        Cursor cursorQuery = contentResolver.query(IGNORED_USERS_URI, strArr, null, null, null);
        if (cursorQuery == null) {
            return Collections.emptyMap();
        }
        try {
            HashMap map = new HashMap();
            while (cursorQuery.moveToNext()) {
                String string = cursorQuery.getString(2);
                String string2 = cursorQuery.getString(1);
                if (string == null) {
                    string = "";
                }
                int i10 = cursorQuery.getInt(3);
                map.put(string2, new AuthorRecord(cursorQuery.getLong(0), string2, string, i10));
            }
            return map;
        } finally {
            // The cursor is closed on every path, including an exception while reading.
            cursorQuery.close();
        }
    }
}
