/*
 * Records which messages the current user has reported, in one provider batch. deliverIds loads
 * the user's stored message ids and states. For each delivered id, queueReportOperation adds an
 * insert if the id is new, an update to state 4 if it is stored with state 1, and nothing for
 * other stored states. It also removes each delivered id from the map. Stored ids left over are
 * deleted unless their state is 1, and the applied operation count and a status go into the result
 * bundle.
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
import app.community.MessagesCommand;
import app.sync2.MessagesReported;
import app.bridge.status.ResultStatus;

import com.zennezo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class SaveReportedMessagesCommand extends MessagesCommand {
    /**
     * Bundle key for how many operations the batch applied; it holds 0 if none were needed.
     */
    public static final String OPERATIONS_COUNT_EXTRA = SaveReportedMessagesCommand.class.getName().concat(".OPERATIONS_COUNT");
    public static final Uri REPORTED_MESSAGES_URI = AppUtils.appendCissParam(MessagesReported.CONTENT_URI);
    public static final Parcelable.Creator<SaveReportedMessagesCommand> CREATOR = new androidx.fragment.app.b_2(26);

    public SaveReportedMessagesCommand(Account account) {
        super(account);
    }

    public SaveReportedMessagesCommand(Parcel in) {
        super(in);
    }

    @Override
    public final void deliverIds(HashSet messages, int status, Bundle result) {
        try {
            Context context = this.context;
            long jV = AccountUtil.createProfile(context, this.account).getUserId();
            ContentResolver contentResolver = context.getContentResolver();
            // Never null. When the query returns no cursor this is an empty immutable map, and
            // then no delivered id is found in it, so nothing is ever removed from it.
            Map<String, Integer> existingReportStates = queryReportedMessages(contentResolver, jV);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            // The raw set is cast to strings, and each element is used as a message_id.
            for (String str : (HashSet<String>) messages) {
                queueReportOperation(operations, str, jV, existingReportStates);
            }
            // Example: a stored id with state 1 that was not delivered stays, while one with state
            // 4 that was not delivered is deleted.
            for (Map.Entry<String, Integer> entry : existingReportStates.entrySet()) {
                if (entry.getValue().intValue() != 1) {
                    operations.add(ContentProviderOperation.newDelete(REPORTED_MESSAGES_URI).withSelection("user_id=? AND message_id=?", new String[]{String.valueOf(jV), entry.getKey()}).withYieldAllowed(true).build());
                }
            }
            // applyBatch yields one result per operation; with an empty list the provider is not
            // called.
            int length = !operations.isEmpty() ? contentResolver.applyBatch("com.zennezo.provider.community", operations).length : 0;
            result.putInt(OPERATIONS_COUNT_EXTRA, length);
            ResultStatus.SUCCESS.writeToBundle(200, result);
        } catch (SQLException | RemoteException | OperationApplicationException e5) {
            logFailure("Fail to save " + messages.size() + " reported messages", e5);
            ResultStatus.ERROR.writeToBundle(500, result);
        }
    }

    /**
     * Queues at most one operation per id. A stored state of 1 is switched to 4, and any other
     * stored state is left alone. Both stored cases remove the id from the map so the cleanup in
     * deliverIds keeps the row. An id not stored yet is inserted with state 4.
     */
    public static void queueReportOperation(ArrayList<ContentProviderOperation> operations, String messageId, long userId, Map<String, Integer> existingReportStates) {
        if (existingReportStates.containsKey(messageId)) {
            if (existingReportStates.get(messageId).intValue() == 1) {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put("state", 4);
                operations.add(ContentProviderOperation.newUpdate(REPORTED_MESSAGES_URI).withValues(contentValues).withSelection("user_id=? AND message_id=?", new String[]{String.valueOf(userId), messageId}).withYieldAllowed(true).build());
            }
            existingReportStates.remove(messageId);
            return;
        }
        ContentValues contentValues2 = new ContentValues(3);
        contentValues2.put("user_id", Long.valueOf(userId));
        contentValues2.put("message_id", messageId);
        contentValues2.put("state", 4);
        operations.add(ContentProviderOperation.newInsert(REPORTED_MESSAGES_URI).withValues(contentValues2).withYieldAllowed(true).build());
    }

    /**
     * Maps message_id to state for one user's rows, with the map sized up front from the row
     * count. For example, 30 rows give an initial capacity of 41, which holds them at the default
     * 0.75 load factor without resizing.
     */
    public static Map<String, Integer> queryReportedMessages(ContentResolver contentResolver, long userId) {
        String[] strArr = {"message_id", "state"};
        Cursor cursorQuery = contentResolver.query(REPORTED_MESSAGES_URI, strArr, "user_id=?", new String[]{String.valueOf(userId)}, null);
        if (cursorQuery == null) {
            return Collections.emptyMap();
        }
        HashMap map = new HashMap((int) ((cursorQuery.getCount() / 0.75d) + 1.0d));
        try {
            while (cursorQuery.moveToNext()) {
                map.put(cursorQuery.getString(0), Integer.valueOf(cursorQuery.getInt(1)));
            }
            return map;
        } finally {
            // Closes the cursor even when reading fails.
            CommonUtils.closeQuietly(cursorQuery);
        }
    }
}
