/*
 * Imports a list of pregnancy additional notifications into their content table and writes only
 * entries whose content differs from what was last imported. run() first maps every stored
 * week/day key to its import hash. buildOperations then computes each incoming notification's weak
 * hash and queues an insert when the key has no hash or an update when the hash changed. All
 * queued operations go to the provider in a single applyBatch call, and the result is a Status in
 * the returned Bundle. A static lock is exposed for callers that need to serialize work on this
 * table; run() does not take it.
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
import com.zennezo.content.model.PregnancyAdditionalNotification;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.restorerecords.PregnancyAdditionalNotificationCursorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class SavePregnancyAdditionalNotificationsConfigCommand extends ServiceCommand {
    public static final String TAG = SavePregnancyAdditionalNotificationsConfigCommand.class.getName();
    public static final String ACTION = TAG + ".ACTION";

    /**
     * One lock for the whole process, shared by every instance. Each lock() must be matched by
     * unlock() in a finally block; because it is reentrant, the thread that holds it can take it
     * again without blocking.
     */
    public static final ReentrantLock LOCK = new ReentrantLock();

    /**
     * loadImportHashes reads these columns by index, so week must stay 0, day 1 and the hash 2.
     */
    public static final String[] PROJECTION = new String[]{
            "week",
            "day",
            "import_hashcode"};

    public static final Parcelable.Creator<SavePregnancyAdditionalNotificationsConfigCommand>
            CREATOR = new Parcelable.Creator<SavePregnancyAdditionalNotificationsConfigCommand>() {
        @Override
        public SavePregnancyAdditionalNotificationsConfigCommand createFromParcel(Parcel in) {
            return new SavePregnancyAdditionalNotificationsConfigCommand(in);
        }

        @Override
        public SavePregnancyAdditionalNotificationsConfigCommand[] newArray(int size) {
            return new SavePregnancyAdditionalNotificationsConfigCommand[size];
        }
    };

    /**
     * A copy of the caller's list, so later changes to the original don't change the command.
     * equals, hashCode and parcelling all depend on it.
     */
    public final List<PregnancyAdditionalNotification> notifications = new ArrayList<>();

    public SavePregnancyAdditionalNotificationsConfigCommand(@NonNull List<PregnancyAdditionalNotification> notifications) {
        this.notifications.addAll(notifications);
    }

    @NonNull
    public static String buildKey(int week, int day) {
        // Locale.US keeps the formatted digits ASCII, so keys from cursor values and keys from
        // notifications compare equal; week 12, day 3 gives "12:3".
        return String.format(Locale.US, "%d:%d", week, day);
    }

    @NonNull
    public static Map<String, String> loadImportHashes(@NonNull ContentResolver contentResolver) {
        Map<String, String> hashMap = new HashMap<>();
        Cursor cursor = contentResolver.query(
                WTEContentContract.PregnancyAdditionalNotifications.CONTENT_URI, PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                // Scans every row. A duplicate key keeps the last row's hash, and a null hash
                // column maps to null, which later counts the same as no row.
                while (cursor.moveToNext()) {
                    int week = cursor.getInt(0);
                    int day = cursor.getInt(1);
                    String hash = ContentUtils.getStringOpt(cursor, 2, null);
                    hashMap.put(buildKey(week, day), hash);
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
        SavePregnancyAdditionalNotificationsConfigCommand command =
                (SavePregnancyAdditionalNotificationsConfigCommand) o;
        return ObjectsCompat.equals(notifications, command.notifications);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(notifications);
    }

    public final void buildOperations(@NonNull ArrayList<ContentProviderOperation> operations,
                                      @NonNull List<PregnancyAdditionalNotification> notifications,
                                      @NonNull Map<String, String> relations) {
        for (PregnancyAdditionalNotification n : notifications) {
            int week = n.getWeek();
            int day = n.getDay();
            String key = buildKey(week, day);
            String oldHash = relations.get(key);
            String newHash = PregnancyAdditionalNotificationCursorHelper.buildWeakHash(n);
            // Skips notifications whose hash matches, so an unchanged import produces no
            // operations at all.
            if (!ObjectsCompat.equals(newHash, oldHash)) {
                final ContentProviderOperation.Builder builder;
                // No stored hash leads to an insert; a differing hash leads to an update selected
                // by the same week and day that form the key.
                if (oldHash == null) {
                    builder = ContentProviderOperation.
                            newInsert(WTEContentContract.PregnancyAdditionalNotifications.CONTENT_URI);
                } else {
                    builder = ContentProviderOperation.newUpdate(
                            WTEContentContract.PregnancyAdditionalNotifications.CONTENT_URI).
                            withSelection("week=? AND day=?",
                                    new String[]{String.valueOf(week), String.valueOf(day)});
                }
                ContentValues cv = PregnancyAdditionalNotificationCursorHelper.toContentValues(n);
                // Saving the new hash with the row lets the next import recognise the entry as
                // unchanged.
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
                // The whole list is sent in one batch to the provider authority, and the length of
                // the result array is checked below.
                ContentProviderResult[] results = contentResolver.
                        applyBatch("com.zennezo.provider.content", operations);
                amount = results.length;
            }
            new StringBuilder().append("Update: ").append(amount);
            // An empty operation list gives 0 == 0, so a run with nothing to change still reports
            // SUCCESS.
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
        // Only the notification list is written, and the Parcel constructor reads it back with
        // PregnancyAdditionalNotification.CREATOR in the same typed-list form.
        dest.writeTypedList(notifications);
    }

    public SavePregnancyAdditionalNotificationsConfigCommand(Parcel in) {
        in.readTypedList(notifications, PregnancyAdditionalNotification.CREATOR);
    }
}
