/*
 * Runs as a parcelable background command that records, for one child, that a given week, day and
 * trimester notification has fired. buildResult first rejects the -1 child id, then inserts a row
 * keyed by child id and a period key, and falls back to updating that row's timestamp when the
 * insert returns no URI. Any failure, including an exception thrown during the database work, is
 * logged and reported as an error result. The outcome travels back as a status and HTTP code
 * written into a Bundle.
 */
package app.notifications;

import app.community.JobSchedulingCommand;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.utils.ParcelWebUriUtils;

import java.net.HttpURLConnection;

import app.bridge.status.ResultStatus;
import app.log.CrashLog;
import app.sync2.ParentingNotificationHistory;

/**
 * Saves an entry in {@code ParentingNotificationHistory} table.
 */
public final class ParentingNotificationEntry
        extends JobSchedulingCommand {

    /**
     * Reads the child id before the nullable notification, which is the same order writeToParcel
     * uses.
     */
    public static final Parcelable.Creator<ParentingNotificationEntry> CREATOR = new Parcelable.Creator<ParentingNotificationEntry>() {
        @Override
        public ParentingNotificationEntry createFromParcel(Parcel parcel) {
            long childId = parcel.readLong();
            return new ParentingNotificationEntry(childId, ParcelWebUriUtils.readNullableParcelable(
                    parcel, NotificationContent.class.getClassLoader(), NotificationContent.class));
        }

        @Override
        public ParentingNotificationEntry[] newArray(int size) {
            return new ParentingNotificationEntry[size];
        }
    };

    public final long childId;
    /**
     * Read through the Parcel path as nullable; equals, hashCode and buildResult all dereference
     * it.
     */
    public final NotificationContent notification;

    public ParentingNotificationEntry(long childId, NotificationContent notification) {
        this.childId = childId;
        this.notification = notification;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ParentingNotificationEntry.class != o.getClass()) return false;
        ParentingNotificationEntry that = (ParentingNotificationEntry) o;
        if (childId != that.childId) return false;
        return notification.equals(that.notification);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves; for example, childId
        // 2^32 + 5 has high half 1 and low half 5, giving 4.
        int result = (int) (childId ^ (childId >>> 32));
        result = 31 * result + notification.hashCode();
        return result;
    }

    @Override
    public Bundle buildResult() {
        Bundle result = new Bundle();
        final long childId = this.childId;
        // A child id of -1 is treated as invalid and answered with an error before any database
        // access.
        if (childId == -1) {
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
            return result;
        }

        final ContentResolver cr = this.context.getContentResolver();
        Uri uri;
        boolean saved = false;
        try {
            // Three values are stored: child id, notification key and fire time.
            ContentValues cv = new ContentValues(3);
            cv.put("child_id", childId);
            NotificationContent notification = this.notification;
            // The key combines week, day and trimester, so one row exists per child per period; a
            // null notification would throw here, inside the try block, and end as a logged error.
            String key = ParentingNotificationHistory.formatPeriodKey(
                    notification.week, notification.day, notification.trimester);
            cv.put("notification_key", key);
            cv.put("date_fired", System.currentTimeMillis());
            uri = cr.insert(ParentingNotificationHistory.CONTENT_URI, cv);
            if (uri != null) {
                // A successful insert returns a URI whose last segment is the new row id; a
                // non-numeric or missing segment throws NumberFormatException, which the catch
                // below turns into an error.
                saved = Long.parseLong(uri.getLastPathSegment()) > 0;
            } else {
                // Insert failed, update the existing record
                cv.remove("child_id");
                cv.remove("notification_key");
                int updated = cr.update(ParentingNotificationHistory.CONTENT_URI, cv,
                        "child_id=? AND notification_key=?",
                        new String[] { String.valueOf(childId), key });
                // Counts as saved only if at least one row matched both the child id and the key.
                saved = updated > 0;
            }
        } catch (Exception e) {
            CrashLog.logErrorWithCause(
                    "AddParentingNotificationHistoryEntryCommand",
                    "Failed to add a record to ParentingNotificationHistory table",
                    e);
        }

        // Success is reported only when the insert or the update actually wrote a row; every other
        // path, including a caught exception, reports 500.
        if (saved) {
            ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
        } else {
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the child id first and then the nullable notification, matching CREATOR's read
        // order.
        dest.writeLong(childId);
        ParcelWebUriUtils.writeNullableParcelable(dest, notification, flags);
    }
}
