/*
 * Runs as a parcelable background command that records, for one user, that a post-registration
 * notification of a given type and day has fired. buildResult rejects the -1 user id, then inserts
 * a row keyed by user id and a composite key, and falls back to updating the existing row's fire
 * time when the insert returns no URI. Exceptions are logged and become an error result, and the
 * outcome is written into a Bundle as a status with an HTTP code.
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
import app.sync2.PostRegNotificationHistory;

/**
 * Saves an entry in {@code PostRegNotificationHistory} table.
 */
public final class PostRegNotificationEntry
        extends JobSchedulingCommand {

    /**
     * Reads the user id and then the nullable notification, the same order writeToParcel uses.
     */
    public static final Parcelable.Creator<PostRegNotificationEntry> CREATOR = new Parcelable.Creator<PostRegNotificationEntry>() {
        @Override
        public PostRegNotificationEntry createFromParcel(Parcel parcel) {
            long userId = parcel.readLong();
            return new PostRegNotificationEntry(userId, ParcelWebUriUtils.readNullableParcelable(
                    parcel, PostRegNotification.class.getClassLoader(), PostRegNotification.class));
        }

        @Override
        public PostRegNotificationEntry[] newArray(int size) {
            return new PostRegNotificationEntry[size];
        }
    };

    public final long userId;

    /**
     * May be null after unparcelling; equals, hashCode and buildResult dereference it without a
     * check.
     */
    public final PostRegNotification notification;

    public PostRegNotificationEntry(long userId, PostRegNotification notification) {
        this.userId = userId;
        this.notification = notification;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PostRegNotificationEntry.class != o.getClass()) return false;

        PostRegNotificationEntry that = (PostRegNotificationEntry) o;
        if (userId != that.userId) return false;
        return notification.equals(that.notification);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves before mixing in the
        // notification's hash.
        int result = (int) (userId ^ (userId >>> 32));
        result = 31 * result + notification.hashCode();
        return result;
    }

    @Override
    public Bundle buildResult() {
        Bundle result = new Bundle();
        final long userId = this.userId;
        // A user id of -1 marks an invalid user, so no row is written and an error is returned.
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
            PostRegNotification notification = this.notification;
            int notificationType = notification.notificationType;
            int day = notification.day;
            // Builds keys such as type 2 and day 5 becoming "n2d5"; the "d" separator keeps type 1
            // day 23 ("n1d23") apart from type 12 day 3 ("n12d3").
            String key = "n" + notificationType + "d" + day;
            cv.put("notification_key", key);
            cv.put("date_fired", System.currentTimeMillis());
            uri = cr.insert(PostRegNotificationHistory.CONTENT_URI, cv);
            if (uri != null) {
                // The new row id is the URI's last segment; a missing or non-numeric segment
                // throws and is logged by the catch below.
                saved = Long.parseLong(uri.getLastPathSegment()) > 0;
            } else {
                // Insert failed, update the existing record
                cv.remove("user_id");
                cv.remove("notification_key");
                int updated = cr.update(PostRegNotificationHistory.CONTENT_URI, cv,
                        "user_id=? AND notification_key=?",
                        new String[] { String.valueOf(userId), key });
                // Saved only if the update touched at least one row.
                saved = updated > 0;
            }
        } catch (Exception e) {
            CrashLog.logErrorWithCause(
                    "AddPostRegNotificationHistoryEntryCommand",
                    "Failed to add a record to PostRegNotificationHistory table",
                    e);
        }

        // Success is written only after a confirmed insert or update; any other path reports 500.
        if (saved) {
            ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
        } else {
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the user id and then the nullable notification, matching CREATOR.
        dest.writeLong(userId);
        ParcelWebUriUtils.writeNullableParcelable(dest, notification, flags);
    }

}
