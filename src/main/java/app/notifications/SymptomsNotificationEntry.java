/*
 * Runs as a parcelable background command that records, for one user, that the symptoms
 * notification with a given numeric id has fired. buildResult rejects the -1 user id and then
 * inserts one row; unlike the other entry commands, it has no update fallback, so success means
 * the insert returned a URI. Exceptions are logged and become an error result written into the
 * Bundle.
 */
package app.notifications;

import app.community.JobSchedulingCommand;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.HttpURLConnection;

import app.bridge.status.ResultStatus;
import app.log.CrashLog;
import app.sync2.SymptomsNotificationHistory;

/**
 * Saves an entry in {@code SymptomsNotificationHistory} table.
 */
public final class SymptomsNotificationEntry
        extends JobSchedulingCommand {

    /**
     * Reads two longs in order, user id and then notification id, matching writeToParcel.
     */
    public static final Parcelable.Creator<SymptomsNotificationEntry> CREATOR = new Parcelable.Creator<SymptomsNotificationEntry>() {
        @Override
        public SymptomsNotificationEntry createFromParcel(Parcel parcel) {
            long userId = parcel.readLong();
            return new SymptomsNotificationEntry(userId, parcel.readLong());
        }

        @Override
        public SymptomsNotificationEntry[] newArray(int size) {
            return new SymptomsNotificationEntry[size];
        }
    };

    public final long userId;
    public final long notificationId;

    public SymptomsNotificationEntry(long userId, long notificationId) {
        this.userId = userId;
        this.notificationId = notificationId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || SymptomsNotificationEntry.class != o.getClass()) return false;
        SymptomsNotificationEntry that = (SymptomsNotificationEntry) o;
        if (userId != that.userId) return false;
        return notificationId == that.notificationId;
    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by XOR-ing its halves, and the two results are combined
        // with the usual multiplier of 31.
        int result = (int) (userId ^ (userId >>> 32));
        result = 31 * result + (int) (notificationId ^ (notificationId >>> 32));
        return result;
    }

    @Override
    public Bundle buildResult() {
        Bundle result = new Bundle();

        final long userId = this.userId;
        // A user id of -1 is invalid and is answered with an error without touching the database.
        if (userId == -1) {
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
            return result;
        }

        final ContentResolver cr = this.context.getContentResolver();
        Uri uri;
        boolean saved = false;
        try {
            ContentValues cv = new ContentValues(3);
            cv.put("user_id", userId);
            // The key is the id in decimal, so notification 42 is stored as "42".
            String key = String.valueOf(notificationId);
            cv.put("notification_key", key);
            cv.put("date_fired", System.currentTimeMillis());
            uri = cr.insert(SymptomsNotificationHistory.CONTENT_URI, cv);
            // Any non-null URI counts as saved; the row id inside it is not checked.
            saved = uri != null;
        } catch (Exception e) {
            CrashLog.logErrorWithCause(
                    "AddSymptomsNotificationHistoryEntryCommand",
                    "Failed to add a record to SymptomsNotificationHistory table",
                    e);
        }

        // A missing URI or a caught exception both end here with a 500 error.
        if (saved) {
            ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
        } else {
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeLong(notificationId);
    }
}
