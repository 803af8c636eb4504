/*
 * Writes post-registration notifications into the PostRegNotifications table, changing only rows
 * whose content hash differs. buildResult loads the stored hashes keyed "notification_type:day"
 * and lets buildOperations queue an insert or an update for each changed item. It then applies the
 * operations in one batch and reports SUCCESS or ERROR in the result bundle. sSyncLock is the lock
 * the local and downloaded imports of this table hold while they run this task.
 */
package app.notifications;

import app.bridge.status.ResultStatus;
import app.community.JobSchedulingCommand;
import app.sync2.PostRegNotifications;
import com.zennezo.utils.CommonUtils;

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

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Imports post-registration notifications into the content provider, writing only rows whose
 * import hash has changed.
 */
public final class PostRegNotificationsSyncTask extends JobSchedulingCommand {
    // Shared by the local and the downloaded import of this table
    public static final ReentrantLock sSyncLock = new ReentrantLock();
    /**
     * readExistingHashes reads by position, so the order must stay notification_type, day,
     * import_hashcode.
     */
    public static final String[] PROJECTION = {
            "notification_type",
            "day",
            "import_hashcode"
    };
    public static final Parcelable.Creator<PostRegNotificationsSyncTask> CREATOR = new Parcelable.Creator<PostRegNotificationsSyncTask>() {
        @Override
        public PostRegNotificationsSyncTask createFromParcel(Parcel parcel) {
            return new PostRegNotificationsSyncTask(parcel);
        }

        @Override
        public PostRegNotificationsSyncTask[] newArray(int size) {
            return new PostRegNotificationsSyncTask[size];
        }
    };
    /**
     * Parceled with writeTypedList and restored with readTypedList in the same order; equality and
     * hashCode compare this list.
     */
    public final ArrayList<PostRegNotification> items = new ArrayList<>();

    /**
     * The entries are copied into a new list, so the caller's list can change afterwards without
     * affecting this task.
     */
    public PostRegNotificationsSyncTask(List<PostRegNotification> items) {
        this.items.addAll(items);
    }

    public PostRegNotificationsSyncTask(Parcel in) {
        in.readTypedList(this.items, PostRegNotification.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PostRegNotificationsSyncTask that = (PostRegNotificationsSyncTask) o;
        return Objects.equals(this.items, that.items);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.items);
    }

    /**
     * Reads the existing hashes, builds the operations, then applies them in one batch only when
     * at least one is queued.
     */
    @Override
    public Bundle buildResult() {
        Bundle result = new Bundle();
        try {
            ContentResolver cr = this.context.getContentResolver();
            HashMap<String, String> hashCodes = readExistingHashes(cr);
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            buildOperations(ops, this.items, hashCodes);
            boolean isSuccess;
            // No queued operations (no items, or all hashes unchanged) is a success with no
            // provider call.
            if (ops.isEmpty()) {
                isSuccess = true;
            } else {
                ContentProviderResult[] results = cr.applyBatch("com.zennezo.provider.content", ops);
                // Success requires as many provider results as operations were queued.
                isSuccess = results.length == ops.size();
            }
            if (isSuccess) {
                // Success
                ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
            } else {
                ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
            }
        } catch (SQLException | RemoteException | OperationApplicationException e) {
            logFailure("Fail to save config", e);
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        }
        return result;
    }

    /**
     * Builds a map from "type:day" to the stored hash, or to null when the hash column is null.
     * When two rows share a key, the later one overwrites the earlier. A null cursor leaves the
     * map empty, and the cursor is closed by try-with-resources.
     */
    public static HashMap<String, String> readExistingHashes(ContentResolver cr) {
        final HashMap<String, String> hashCodes = new HashMap<>();
        try (Cursor c = cr.query(PostRegNotifications.CONTENT_URI,
                PROJECTION,
                null,
                null,
                null
        )) {
            if (c != null) {
                while (c.moveToNext()) {
                    int notificationType = c.getInt(0);
                    int day = c.getInt(1);
                    String importHashCode = c.isNull(2) ? null : c.getString(2);
                    // Locale.US keeps the formatted digits ASCII so that buildOperations produces
                    // identical keys; type 1, day 7 gives "1:7".
                    String key = String.format(Locale.US, "%d:%d", notificationType, day);
                    hashCodes.put(key, importHashCode);
                }
            }
        }
        return hashCodes;
    }

    public static void buildOperations(ArrayList<ContentProviderOperation> ops,
                                       ArrayList<PostRegNotification> items,
                                       HashMap<String, String> hashCodes) {
        for (PostRegNotification pn : items) {
            int notificationType = pn.notificationType;
            int day = pn.day;
            String key = String.format(Locale.US, "%d:%d", notificationType, day);
            // A missing key and a stored null hash both give null, and both lead to an insert
            // below.
            String importHashcode = hashCodes.get(key);
            String trackingTopic = pn.trackingTopic;
            String title = pn.title;
            String body = pn.body;
            String contentLink = pn.contentLink;
            // The empty string forces string concatenation; for type 1, day 7, tracking topic "a"
            // the text starts "17a", and a null field adds the text "null".
            String newHashCode = CommonUtils.hashString(notificationType + "" + day + trackingTopic + title + body +
                    contentLink);
            // A matching hash means the row is unchanged, so no operation is added.
            if (!newHashCode.equals(importHashcode)) {
                ContentProviderOperation.Builder op;
                // A non-null stored hash that differs selects an update instead of an insert.
                if (importHashcode == null) {
                    // Create
                    op = ContentProviderOperation.newInsert(PostRegNotifications.CONTENT_URI);
                } else {
                    // Update operation
                    op = ContentProviderOperation.newUpdate(
                            PostRegNotifications.CONTENT_URI).withSelection(
                            "notification_type=? AND day=?",
                            new String[]{String.valueOf(notificationType),
                                    String.valueOf(day)}
                    );
                }
                // Every column, including the new hash, is written on both insert and update, so
                // the next import compares against this content.
                ContentValues cv = new ContentValues(6);
                cv.put("notification_type", notificationType);
                cv.put("day", day);
                cv.put("tracking_topic", trackingTopic);
                cv.put("title", title);
                cv.put("body", body);
                cv.put("content_link", contentLink);
                cv.put("import_hashcode", newHashCode);
                ops.add(op.withValues(cv).build());
            }
        }
    }
}
