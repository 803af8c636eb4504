/*
 * Mirrors the server's list of community topics the account has bookmarked into the local
 * bookmarked-topics table. For each fetched page, onFeed loads the stored rows keyed by guid plus
 * item_type through queryExistingTopics. It converts each topic to ContentValues with an import
 * hash, the local user id and state 20, and hands them to addSaveOperation. That method queues an
 * insert for unknown keys and an update for changed hashes, and drops every matched key from the
 * map. Remaining keys are queued as deletes, and all operations are applied in one batch whose
 * result count goes into the result Bundle.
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
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.Status;
import com.zennezo.net.commands.GetCommunityTopicsBookmarkedCommand;
import com.zennezo.utils.restorerecords.TopicsCursorHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SaveCommunityTopicsBookmarkedCommand extends GetCommunityTopicsBookmarkedCommand {
    public static final String TAG = SaveCommunityTopicsBookmarkedCommand.class.getName();

    /**
     * Bundle key holding how many results the batch returned; it is 0 when no operation was
     * queued.
     */
    public static final String EXTRA_OPERATIONS_COUNT = TAG + ".OPERATIONS_COUNT";

    /**
     * This URI, with the caller-is-sync-adapter parameter added by ContractUtils, is used for
     * every query and write in this class.
     */
    public static final Uri bookmarkedTopicsUri = ContractUtils.addCallerIsSyncAdapterParameter(
            WTECommunityContract.BookmarkedTopics.CONTENT_URI);

    public SaveCommunityTopicsBookmarkedCommand(Account account) {
        super(account, Integer.MAX_VALUE, 0);
    }

    /**
     * Takes the local id from this command's account info; it is stored in each written row's
     * user_id column.
     */
    public long getLocalUserId(Context context) {
        return AccountManagerHelper
                .getAccountInfo(context, getAccount())
                .getLocalId();
    }

    @Override
    public void onFeed(@NonNull FeedPage<Topic> feedPage,
                       int pageIndex,
                       @NonNull Bundle result) {
        try {
            final Context context = getContext();
            final long localUserId = getLocalUserId(context);
            ContentResolver cr = context.getContentResolver();
            // Rebuilt on each onFeed call, so matching sees the rows stored before this page's
            // batch runs.
            Map<String, LookupData> oldTopicsMap = queryExistingTopics(cr);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            final int count = feedPage.size();
            for (int i = 0; i < count; ++i) {
                final Topic topic = feedPage.get(i);
                ContentValues cv = TopicsCursorHelper.toContentValues(topic);
                cv.put("import_hashcode",
                        TopicsCursorHelper.hashValues(cv));
                cv.put("user_id", localUserId);
                // 20 is 0x14, whose low four bits are 4, not 1, so these rows are eligible for
                // deletion in a later delete pass.
                cv.put("state", 20);
                addSaveOperation(operations, oldTopicsMap, cv);
            }
            // Delete not saved objects, except those pending a local insert.
            if (oldTopicsMap != null) {
                for (LookupData data : oldTopicsMap.values()) {
                    // The state is masked to its low four bits. For example, 33 (0x21) gives 1 and
                    // the row survives, while 20 (0x14) gives 4 and the row is deleted.
                    if ((data.state & 0xf) != 1) {
                        final String[] args = {String.valueOf(data.localId)};
                        ContentProviderOperation operation = ContentProviderOperation
                                .newDelete(bookmarkedTopicsUri)
                                .withSelection("_id=?", args)
                                .withYieldAllowed(true)
                                .build();
                        operations.add(operation);
                    }
                }
            }
            int opsCount = 0;
            if (!operations.isEmpty()) {
                // All queued operations are applied in a single call to the community provider. A
                // failure skips the count and the SUCCESS status and sets status 500 in the catch.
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
                                       @Nullable Map<String, LookupData> oldTopicsMap,
                                       @NonNull ContentValues values) {
        // Built the same way as the keys in queryExistingTopics: guid followed directly by
        // item_type.
        final String key = values.getAsString("guid")
                + values.getAsString("item_type");
        final LookupData data = oldTopicsMap != null ? oldTopicsMap.get(key) : null;

        final String newHash = values.getAsString("import_hashcode");
        ContentProviderOperation.Builder builder = null;
        // An absent map entry, a null map or an empty map leads to an insert. A repeated key
        // within one page also inserts, because its entry was removed by the first match.
        if (data == null) {
            // Insert item
            builder = ContentProviderOperation.newInsert(bookmarkedTopicsUri);
        } else {
            // Update
            if (!newHash.equals(data.hash)) {
                // Stored null hashes were replaced by "", so a non-null new hash never equals them
                // and the row is updated. Either way the key leaves the map and escapes deletion.
                builder = ContentProviderOperation.newUpdate(bookmarkedTopicsUri)
                        .withSelection("_id=?", new String[]{
                                String.valueOf(data.localId)});
                oldTopicsMap.remove(key);
            } else {
                // This item exists in the same state, don't touch it
                oldTopicsMap.remove(key);
            }
        }
        if (builder != null) {
            builder.withValues(values);
            // Lets the provider yield its transaction between the operations of a long batch.
            builder.withYieldAllowed(true);
            operations.add(builder.build());
        }
    }

    /**
     * When the query gives no cursor, this returns an empty unmodifiable map, so no stale rows are
     * deleted. A cursor that is returned is closed in finally.
     */
    public final Map<String, LookupData> queryExistingTopics(ContentResolver contentResolver) {
        final String[] projection = new String[]{
                "_id",
                "guid",
                "item_type",
                "import_hashcode",
                "state"
        };
        Cursor c = contentResolver.query(bookmarkedTopicsUri, projection, null, null, null);
        if (c == null) {
            return Collections.emptyMap();
        }
        try {
            final Map<String, LookupData> map = new HashMap<>();
            while (c.moveToNext()) {
                // Indexes 0 to 4 follow the projection order, so both must change together.
                String hash = c.getString(3);
                String key = c.getString(1) + c.getString(2); // Guid + ItemType
                if (hash == null) {
                    hash = "";
                }
                final int state = c.getInt(4);
                // Rows that repeat a guid plus item_type collapse to the last one read.
                map.put(key, new LookupData(c.getLong(0), key, hash, state));
            }
            return map;
        } finally {
            c.close();
        }
    }

    public static final Parcelable.Creator<SaveCommunityTopicsBookmarkedCommand> CREATOR
            = new Parcelable.Creator<SaveCommunityTopicsBookmarkedCommand>() {
        @Override
        public SaveCommunityTopicsBookmarkedCommand createFromParcel(Parcel source) {
            return new SaveCommunityTopicsBookmarkedCommand(source);
        }

        @Override
        public SaveCommunityTopicsBookmarkedCommand[] newArray(int size) {
            return new SaveCommunityTopicsBookmarkedCommand[size];
        }
    };

    /**
     * The parent's Parcel constructor restores all state; this class adds no instance fields.
     */
    public SaveCommunityTopicsBookmarkedCommand(Parcel parcel) {
        super(parcel);
    }
}
