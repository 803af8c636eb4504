/*
 * Imports a list of parenting notifications into the ParentingNotifications content table and
 * touches only entries whose content changed. run() loads the stored import hash for every
 * month/week/day key. buildOperations compares each incoming notification's weak hash with that
 * stored hash and queues an insert for an unknown key or an update for a changed one. The queued
 * operations are applied in one applyBatch call, and the outcome is reported through a Status in
 * the returned Bundle. A static lock is exposed so that other commands can serialize work on this
 * table; run() itself does not take it.
 */
package com.zennezo.content.commands;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.WTEContentContract;
import com.zennezo.content.model.ParentingNotification;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.restorerecords.ParentingNotificationCursorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class SaveParentingNotificationsConfigCommand extends ServiceCommand {
    public static final String TAG = SaveParentingNotificationsConfigCommand.class.getName();
    public static final String ACTION = TAG + ".ACTION";

    /**
     * Shared by every instance and by other commands. Each lock() must be paired with unlock() in
     * a finally block, and because the lock is reentrant, the thread that holds it can take it
     * again.
     */
    public static final ReentrantLock LOCK = new ReentrantLock();

    /**
     * Column order matters: loadImportHashes reads month, week, day and hash by indexes 0 to 3.
     */
    public static final String[] PROJECTION = new String[]{
            "month",
            "week",
            "day",
            "import_hashcode"};

    public static final Parcelable.Creator<SaveParentingNotificationsConfigCommand> CREATOR = new Parcelable.Creator<SaveParentingNotificationsConfigCommand>() {
        @Override
        public SaveParentingNotificationsConfigCommand createFromParcel(Parcel in) {
            return new SaveParentingNotificationsConfigCommand(in);
        }

        @Override
        public SaveParentingNotificationsConfigCommand[] newArray(int size) {
            return new SaveParentingNotificationsConfigCommand[size];
        }
    };

    /**
     * Holds a copy of the caller's list, so later changes to that list don't reach the command.
     * Equality, hashing and parcelling all use this list.
     */
    public final List<ParentingNotification> notifications = new ArrayList<>();

    public SaveParentingNotificationsConfigCommand(@NonNull List<ParentingNotification> notifications) {
        this.notifications.addAll(notifications);
    }

    @NonNull
    public static String buildKey(int month, int week, int day) {
        // Locale.US keeps the digits ASCII whatever the device locale, so keys built from
        // notifications match keys built from cursor values; month 2, week 1, day 3 gives "2:1:3".
        return String.format(Locale.US, "%d:%d:%d", month, week, day);
    }

    @NonNull
    public static Map<String, String> loadImportHashes(@NonNull ContentResolver contentResolver) {
        Map<String, String> hashMap = new HashMap<>();
        Cursor cursor = contentResolver.query(
                WTEContentContract.ParentingNotifications.CONTENT_URI, PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                // Reads the whole table. If two rows share a key, the later row overwrites the
                // earlier one in the map. A row whose hash column is null maps to null, which
                // buildOperations treats the same as a missing key.
                while (cursor.moveToNext()) {
                    int month = cursor.getInt(0);
                    int week = cursor.getInt(1);
                    int day = cursor.getInt(2);
                    String hash = ContentUtils.getStringOpt(cursor, 3, null);
                    hashMap.put(buildKey(month, week, day), hash);
                }
            } finally {
                cursor.close();
            }
        }
        return hashMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SaveParentingNotificationsConfigCommand command = (SaveParentingNotificationsConfigCommand) o;
        return ObjectsCompat.equals(notifications, command.notifications);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(notifications);
    }

    public final void buildOperations(@NonNull ArrayList<ContentProviderOperation> operations,
                                      @NonNull List<ParentingNotification> notifications,
                                      @NonNull Map<String, String> relations) {
        for (ParentingNotification n : notifications) {
            int month = n.getMonth();
            int week = n.getWeek();
            int day = n.getDay();
            String key = buildKey(month, week, day);
            String oldHash = relations.get(key);
            String newHash = ParentingNotificationCursorHelper.buildWeakHash(n);
            // Unchanged entries are skipped entirely, so importing the same list twice queues no
            // operations the second time.
            if (!ObjectsCompat.equals(newHash, oldHash)) {
                final ContentProviderOperation.Builder builder;
                // A null old hash means no known row for this key, so an insert is queued.
                // Otherwise the row is updated by matching its month, week and day.
                if (oldHash == null) {
                    builder = ContentProviderOperation.newInsert(WTEContentContract.ParentingNotifications.CONTENT_URI);
                } else {
                    builder = ContentProviderOperation.newUpdate(WTEContentContract.ParentingNotifications.CONTENT_URI).
                            withSelection("month=? AND week=? AND day=?",
                                    new String[]{String.valueOf(month), String.valueOf(week), String.valueOf(day)});
                }
                ContentValues cv = ParentingNotificationCursorHelper.toContentValues(n);
                // The new hash is stored with the row so that the next import can tell nothing
                // changed.
                cv.put("import_hashcode", newHash);
                operations.add(builder.withValues(cv).build());
            }
        }
    }

    @NonNull
    @Override
    public Bundle run() {
        Bundle bundle = new Bundle();
        boolean result = false;
        try {
            Context context = getContext();
            ContentResolver contentResolver = context.getContentResolver();
            Map<String, String> relations = loadImportHashes(contentResolver);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            buildOperations(operations, notifications, relations);
            int amount = 0;
            if (!operations.isEmpty()) {
                // Applied as one batch against the provider authority; the number of results is
                // compared with the number of queued operations below.
                ContentProviderResult[] results = contentResolver.
                        applyBatch("com.zennezo.provider.content", operations);
                amount = results.length;
            }
            new StringBuilder().append("Update: ").append(amount);
            // With nothing to change, the list is empty and 0 == 0, so an import with no work
            // still reports success.
            result = amount == operations.size();
        } catch (SQLException | RemoteException | OperationApplicationException ex) {
            logException("Fail to save config", ex);
        }
        if (result) {
            Status.SUCCESS.setStatus(bundle, 200);
        } else {
            Status.ERROR.setStatus(bundle, 500);
        }
        return bundle;
    }

    public static void lock() {
        LOCK.lock();
    }

    public static void unlock() {
        LOCK.unlock();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the notification list is parcelled, and the Parcel constructor reads it back with
        // ParentingNotification.CREATOR.
        dest.writeTypedList(notifications);
    }

    public SaveParentingNotificationsConfigCommand(Parcel in) {
        in.readTypedList(notifications, ParentingNotification.CREATOR);
    }
}
