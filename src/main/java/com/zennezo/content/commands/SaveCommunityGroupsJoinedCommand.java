/*
 * Mirrors the server's list of community groups the account has joined into the local
 * joined-groups table. Each fetched page arrives in onFeed, which first loads the stored rows into
 * a map keyed by guid plus item_type. Every group is converted to ContentValues carrying an import
 * hash, the local user id and state 20. addSaveOperation then picks an insert, an update or
 * nothing for each one, and removes matched keys from the map. Keys still left in the map become
 * deletes, and the whole list is applied as one batch.
 */
package com.zennezo.content.commands;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.commons.contracts.ContractUtils;
import com.zennezo.content.WTECommunityContract;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.net.Status;
import com.zennezo.net.commands.GetCommunityGroupsJoinedCommand;
import com.zennezo.utils.restorerecords.GroupsCursorHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SaveCommunityGroupsJoinedCommand extends GetCommunityGroupsJoinedCommand {
    public static final String TAG = SaveCommunityGroupsJoinedCommand.class.getName();

    /**
     * Bundle key for the number of results the batch returned; it is 0 when there was nothing to
     * apply.
     */
    public static final String EXTRA_OPERATIONS_COUNT = TAG + ".OPERATIONS_COUNT";

    /**
     * Every query, insert, update and delete here goes through this URI, which carries the
     * caller-is-sync-adapter parameter added by ContractUtils.
     */
    public static final Uri joinedGroupsUri = ContractUtils.addCallerIsSyncAdapterParameter(
            WTECommunityContract.JoinedGroups.CONTENT_URI);

    public SaveCommunityGroupsJoinedCommand(Account account) {
        super(account, Integer.MAX_VALUE, 0);
    }

    /**
     * Looks up the local id of this command's account through AccountManagerHelper; every saved
     * row is tagged with it as user_id.
     */
    public long getLocalUserId(Context context) {
        return AccountManagerHelper
                .getAccountInfo(context, getAccount())
                .getLocalId();
    }

    @Override
    public void onFeed(@NonNull FeedPage<Group> feedPage,
                       int pageIndex,
                       @NonNull Bundle result) {
        try {
            final Context context = getContext();
            final long localUserId = getLocalUserId(context);
            ContentResolver cr = context.getContentResolver();
            Map<String, LookupData> oldGroupsMap = queryExistingGroups(cr);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            final int count = feedPage.size();
            for (int i = 0; i < count; ++i) {
                final Group group = feedPage.get(i);
                ContentValues cv = GroupsCursorHelper.toContentValues(group);
                cv.put("import_hashcode",
                        GroupsCursorHelper.computeKey(cv));
                cv.put("user_id", localUserId);
                // State 20 is 0x14, whose low four bits are 4, so rows written here are not
                // treated as pending local inserts by a later delete pass.
                cv.put("state", 20);
                addSaveOperation(operations, oldGroupsMap, cv);
            }
            // Delete not saved objects, except those pending a local insert.
            if (oldGroupsMap != null) {
                for (LookupData data : oldGroupsMap.values()) {
                    // Only the low four bits are tested. For example, state 17 (0x11) gives 1 and
                    // the row is kept, while state 20 (0x14) gives 4 and the row is deleted.
                    if ((data.state & 0xf) != 1) {
                        final String[] args = {String.valueOf(data.localId)};
                        ContentProviderOperation operation = ContentProviderOperation
                                .newDelete(joinedGroupsUri)
                                .withSelection("_id=?", args)
                                .withYieldAllowed(true)
                                .build();
                        operations.add(operation);
                    }
                }
            }
            int opsCount = 0;
            if (!operations.isEmpty()) {
                // All operations go in a single call on the community provider authority. If it
                // throws, the count and SUCCESS status below are skipped and the catch sets status
                // 500.
                ContentProviderResult[] results = cr.applyBatch("com.zennezo.provider.community",
                        operations);
                opsCount = results.length;
            }
            result.putInt(EXTRA_OPERATIONS_COUNT, opsCount);
            Status.SUCCESS.setStatus(result, 200);
        } catch (SQLException | RemoteException | OperationApplicationException e) {
            logException("Fail to save " + feedPage.size() + " joined groups ", e);
            Status.ERROR.setStatus(result, 500);
        }
    }

    public final void addSaveOperation(@NonNull ArrayList<ContentProviderOperation> operations,
                                       @Nullable Map<String, LookupData> oldGroupsMap,
                                       @NonNull ContentValues values) {
        // guid and item_type are joined with no separator, in the same way queryExistingGroups
        // builds its keys from the cursor.
        final String key = values.getAsString("guid")
                + values.getAsString("item_type");
        final LookupData data = oldGroupsMap != null ? oldGroupsMap.get(key) : null;

        final String newHash = values.getAsString("import_hashcode");
        ContentProviderOperation.Builder builder = null;
        // This branch is also taken when the map is null or empty. A second item in one page with
        // the same key finds the entry already removed and is inserted.
        if (data == null) {
            // Insert item
            builder = ContentProviderOperation.newInsert(joinedGroupsUri);
        } else {
            // Update
            if (!newHash.equals(data.hash)) {
                // A stored hash that was null was turned into "", so any non-null new hash differs
                // and triggers an update. Removing the key keeps this row out of the delete pass.
                builder = ContentProviderOperation.newUpdate(joinedGroupsUri)
                        .withSelection("_id=?", new String[]{
                                String.valueOf(data.localId)});
                oldGroupsMap.remove(key);
            } else {
                // This item exists in the same state, don't touch it
                oldGroupsMap.remove(key);
            }
        }
        if (builder != null) {
            builder.withValues(values);
            // Marks each operation as a yield point, letting the provider yield its transaction
            // during a long batch.
            builder.withYieldAllowed(true);
            operations.add(builder.build());
        }
    }

    /**
     * When the query gives no cursor, this returns an empty, unmodifiable map, so that page issues
     * no deletes. The cursor is closed even if reading it throws.
     */
    public final Map<String, LookupData> queryExistingGroups(ContentResolver contentResolver) {
        final String[] projection = new String[]{
                "_id",
                "guid",
                "item_type",
                "import_hashcode",
                "state"
        };
        Cursor c = contentResolver.query(joinedGroupsUri, projection, null, null, null);
        if (c == null) {
            return Collections.emptyMap();
        }
        try {
            final Map<String, LookupData> map = new HashMap<>();
            while (c.moveToNext()) {
                // Column indexes follow the order of the projection above, so reordering the
                // projection breaks these reads.
                String hash = c.getString(3);
                String key = c.getString(1) + c.getString(2); // Guid + ItemType
                if (hash == null) {
                    hash = "";
                }
                final int state = c.getInt(4);
                // If two stored rows share a guid plus item_type, only the last one read is kept.
                map.put(key, new LookupData(c.getLong(0), key, hash, state));
            }
            return map;
        } finally {
            c.close();
        }
    }

    public static final Parcelable.Creator<SaveCommunityGroupsJoinedCommand> CREATOR
            = new Parcelable.Creator<SaveCommunityGroupsJoinedCommand>() {
        @Override
        public SaveCommunityGroupsJoinedCommand createFromParcel(Parcel source) {
            return new SaveCommunityGroupsJoinedCommand(source);
        }

        @Override
        public SaveCommunityGroupsJoinedCommand[] newArray(int size) {
            return new SaveCommunityGroupsJoinedCommand[size];
        }
    };

    /**
     * State is restored only through the parent's Parcel constructor; this class has no instance
     * fields of its own.
     */
    public SaveCommunityGroupsJoinedCommand(Parcel parcel) {
        super(parcel);
    }
}
