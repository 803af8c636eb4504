/*
 * Records in the provider's parenting-notification history that a notification fired for a child,
 * and reports the outcome as a SUCCESS or ERROR status in the returned Bundle. The notification's
 * month, week and day are folded into a single key, and the row is keyed by child id plus that
 * key. run() first tries an insert; when the provider returns no URI it falls back to updating the
 * firing time of the existing row. The command is rebuilt from a Parcel through CREATOR, which
 * must read fields in the same order writeToParcel writes them.
 */
package com.zennezo.content.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.content.WTEContract;
import com.zennezo.content.model.ParentingNotification;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.log.Log;

import java.net.HttpURLConnection;

/**
 * Adds a record to {@link WTEContract.ParentingNotificationHistory} table.
 */
public class AddParentingNotificationHistoryEntryCommand extends ServiceCommand {
    
    public static final Parcelable.Creator<AddParentingNotificationHistoryEntryCommand> CREATOR =
            new Parcelable.Creator<AddParentingNotificationHistoryEntryCommand>() {
                @Override
                public AddParentingNotificationHistoryEntryCommand createFromParcel(Parcel source) {
                    // Reads the child id first and the notification second, matching the order
                    // used in writeToParcel; swapping either side would corrupt both fields.
                    return new AddParentingNotificationHistoryEntryCommand(
                            source.readLong(),
                            source.readParcelable(ParentingNotification.class.getClassLoader()));
                }

                @Override
                public AddParentingNotificationHistoryEntryCommand[] newArray(int size) {
                    return new AddParentingNotificationHistoryEntryCommand[size];
                }
            };

    public final long childId;
    @NonNull
    public final ParentingNotification notification;

    /**
     * Default constructor
     */
    public AddParentingNotificationHistoryEntryCommand(
            long childId, @NonNull ParentingNotification notification) {
        this.childId = childId;
        this.notification = notification;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AddParentingNotificationHistoryEntryCommand that = (AddParentingNotificationHistoryEntryCommand) o;
        if (childId != that.childId) return false;
        return notification.equals(that.notification);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, e.g. childId 5 gives
        // 5 because the high half is zero.
        int result = (int) (childId ^ (childId >>> 32));
        result = 31 * result + notification.hashCode();
        return result;
    }

    @NonNull
    @Override
    public Bundle run() {
        Bundle result = new Bundle();
        // A child id of -1 is treated as "no child": the command reports ERROR without touching
        // the provider.
        if (this.childId == -1L) {
            Status.ERROR.setStatus(result, HttpURLConnection.HTTP_INTERNAL_ERROR);
            return result;
        }
        Context context = getContext();
        ContentResolver cr = context.getContentResolver();
        boolean success = false;
        try {
            // The three values are the child id, the notification key and the current time in
            // milliseconds.
            ContentValues values = new ContentValues(3);
            values.put("child_id", this.childId);
            String notificationKey = WTEContract.ParentingNotificationHistory.buildKey(
                    notification.getMonth(),
                    notification.getWeek(),
                    notification.getDay());
            values.put("notification_key", notificationKey);
            values.put("date_fired", System.currentTimeMillis());
            Uri inserted = cr.insert(WTEContract.ParentingNotificationHistory.CONTENT_URI, values);
            if (inserted != null) {
                // The new row id is the last path segment of the returned URI, e.g. ".../42" gives
                // 42, which counts as success; a non-numeric segment throws and lands in the catch
                // below as a failure.
                long id = Long.parseLong(inserted.getLastPathSegment());
                success = id > 0L;
            } else {
                // Nothing inserted: update the firing date of the existing record instead
                values.remove("child_id");
                // After both removals only date_fired remains, so the update refreshes the
                // timestamp of the row matching this child and key without rewriting its identity
                // columns.
                values.remove("notification_key");
                int updated = cr.update(
                        WTEContract.ParentingNotificationHistory.CONTENT_URI,
                        values,
                        "child_id=? AND notification_key=?",
                        new String[] {
                                String.valueOf(childId),
                                notificationKey
                        });
                success = updated > 0;
            }
        } catch (Exception e) {
            // Any provider or parsing failure is logged and leaves success false, so the caller
            // receives ERROR rather than an exception.
            Log.crashlytics("AddParentingNotificationHistoryEntryCommand", "Failed to add a record to ParentingNotificationHistory table", e);
        }
        if (success) {
            Status.SUCCESS.setStatus(result, HttpURLConnection.HTTP_OK);
        } else {
            Status.ERROR.setStatus(result, HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(childId);
        dest.writeParcelable(notification, flags);
    }
}
