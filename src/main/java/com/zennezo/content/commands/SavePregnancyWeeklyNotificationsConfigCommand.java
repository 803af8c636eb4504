/*
 * Brings the pregnancy weekly notifications table in line with a list of notifications, writing
 * only weeks whose content hash has changed. run() loads the stored week-to-hash map,
 * addChangeOperations turns each differing notification into an insert or an update keyed by week,
 * and the operations go to the provider in a single batch. The static LOCK is not taken by run()
 * itself; the local-config command holds it around its empty check and its call to this command.
 * Equality, hashing and parceling are all based on the notification list.
 */
package com.zennezo.content.commands;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.WTEContentContract;
import com.zennezo.content.model.PregnancyWeekNotification;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.restorerecords.PregnancyWeekNotificationCursorHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class SavePregnancyWeeklyNotificationsConfigCommand extends ServiceCommand {
    public static final String TAG = SavePregnancyWeeklyNotificationsConfigCommand.class.getName();
    public static final String ACTION = TAG + ".ACTION";

    /**
     * Shared by every instance and by callers of lock()/unlock(); being reentrant, one thread may
     * take it more than once but must release it as many times.
     */
    public static final ReentrantLock LOCK = new ReentrantLock();

    /**
     * Column order matters: loadImportHashcodes reads index 0 as the week and index 1 as the hash.
     */
    public static final String[] PROJECTION = {
            "week",
            "import_hashcode"
    };

    /**
     * Holds its own copy of the elements passed to the constructor, or of those read from a
     * Parcel.
     */
    public final List<PregnancyWeekNotification> notifications = new ArrayList<>();

    public SavePregnancyWeeklyNotificationsConfigCommand(@NonNull List<PregnancyWeekNotification> notifications) {
        this.notifications.addAll(notifications);
    }

    public static void lock() {
        LOCK.lock();
    }

    public static void unlock() {
        LOCK.unlock();
    }

    @NonNull
    public static SparseArrayCompat<String> loadImportHashcodes(@NonNull ContentResolver contentResolver) {
        SparseArrayCompat<String> result = new SparseArrayCompat<>(42);
        final Cursor cursor = contentResolver.query(
                WTEContentContract.PregnancyWeeklyNotifications.CONTENT_URI,
                PROJECTION,
                null,
                null,
                null
        );
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result.put(cursor.getInt(0), ContentUtils.getStringOpt(cursor, 1, null));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Compares each notification's weak hash with the stored one for its week. Equal hashes,
     * including both being null, add nothing. With no stored hash an insert is added, otherwise an
     * update filtered by week. For example, with week 12 stored as "abc", a new hash "abc" is
     * skipped and "abd" updates week=12, while week 40 with no entry is inserted. The map is not
     * changed here, so two notifications for the same missing week produce two inserts.
     */
    public final void addChangeOperations(@NonNull ArrayList<ContentProviderOperation> operations,
                                     @NonNull List<PregnancyWeekNotification> notifications,
                                     @NonNull SparseArrayCompat<String> importHashcodes) {
        // Check if we need to update the data.
        for (PregnancyWeekNotification notification : notifications) {
            final int week = notification.getWeek();
            final String existingWeakHash = importHashcodes.get(week);
            final String importWeakHash = PregnancyWeekNotificationCursorHelper.buildWeakHash(notification);
            if (!ObjectsCompat.equals(importWeakHash, existingWeakHash)) {
                ContentProviderOperation.Builder builder;
                if (existingWeakHash == null) {
                    builder = ContentProviderOperation.newInsert(WTEContentContract.PregnancyWeeklyNotifications.CONTENT_URI);
                } else {
                    builder = ContentProviderOperation.newUpdate(WTEContentContract.PregnancyWeeklyNotifications.CONTENT_URI)
                            .withSelection(
                                    "week=?",
                                    new String[]{String.valueOf(week)}
                            );
                }
                ContentValues values = PregnancyWeekNotificationCursorHelper.toContentValues(notification);
                // Include weak hash.
                values.put(
                        "import_hashcode",
                        importWeakHash
                );
                operations.add(builder.withValues(values).build());
            }
        }
    }

    @NonNull
    @Override
    public Bundle run() {
        final Bundle result = new Bundle();
        boolean success;
        try {
            ContentResolver contentResolver = getContext().getContentResolver();
            // Load import hashcodes from storage to avoid update what is not changed.
            SparseArrayCompat<String> importHashcodes = loadImportHashcodes(contentResolver);
            int applied = 0;
            ArrayList<ContentProviderOperation> changeOperations = new ArrayList<>();
            addChangeOperations(changeOperations, notifications, importHashcodes);
            // Operate if we have something to insert/update.
            if (!changeOperations.isEmpty()) {
                // All operations go to the provider in one batch call.
                ContentProviderResult[] batchResults =
                        contentResolver.applyBatch(
                                "com.zennezo.provider.content",
                                changeOperations
                        );
                applied = batchResults.length;
            }
            new StringBuilder().append("Update: ").append(applied);
            // With no operations, 0 equals 0, so an unchanged list counts as success.
            success = applied == changeOperations.size();
        } catch (SQLException | RemoteException | OperationApplicationException e) {
            success = false;
            logException("Fail to save config", e);
        }

        if (success) {
            Status.SUCCESS.setStatus(result, 200);
        } else {
            Status.ERROR.setStatus(result, 500);
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SavePregnancyWeeklyNotificationsConfigCommand that = (SavePregnancyWeeklyNotificationsConfigCommand) o;

        return ObjectsCompat.equals(notifications, that.notifications);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(notifications);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with readTypedList in the Parcel constructor, which uses the same
        // element CREATOR.
        dest.writeTypedList(this.notifications);
    }

    public static final Parcelable.Creator<SavePregnancyWeeklyNotificationsConfigCommand> CREATOR =
            new Parcelable.Creator<SavePregnancyWeeklyNotificationsConfigCommand>() {
        public SavePregnancyWeeklyNotificationsConfigCommand createFromParcel(Parcel source) {
            return new SavePregnancyWeeklyNotificationsConfigCommand(source);
        }

        public SavePregnancyWeeklyNotificationsConfigCommand[] newArray(int size) {
            return new SavePregnancyWeeklyNotificationsConfigCommand[size];
        }
    };

    public SavePregnancyWeeklyNotificationsConfigCommand(Parcel in) {
        in.readTypedList(notifications, PregnancyWeekNotification.CREATOR);
    }
}
