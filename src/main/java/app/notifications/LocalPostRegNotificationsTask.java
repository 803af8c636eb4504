/*
 * Seeds the post-registration notifications table from its bundled JSON asset when the table is
 * empty. It works under PostRegNotificationsSyncTask.sSyncLock, reads the asset with
 * ConfigHelpers.parseNotifications, and passes a non-empty result to a
 * PostRegNotificationsSyncTask that runs inline. Because the task has no fields, it parcels to
 * nothing and all its instances are equal.
 */
package app.notifications;

import app.bridge.status.ResultStatus;
import app.community.JobSchedulingCommand;
import app.sync2.PostRegNotifications;
import app.helpers.ConfigHelpers;
import com.zennezo.utils.CommonUtils;
import app.sync2.ProviderUtils;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Imports post-registration notifications from the bundled JSON asset when the table is empty.
 */
public final class LocalPostRegNotificationsTask extends JobSchedulingCommand {
    /**
     * The parcel carries no data, so createFromParcel just constructs a new task.
     */
    public static final Parcelable.Creator<LocalPostRegNotificationsTask> CREATOR = new Parcelable.Creator<LocalPostRegNotificationsTask>() {
        @Override
        public LocalPostRegNotificationsTask createFromParcel(Parcel parcel) {
            return new LocalPostRegNotificationsTask();
        }

        @Override
        public LocalPostRegNotificationsTask[] newArray(int size) {
            return new LocalPostRegNotificationsTask[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Equality depends only on the exact class, which matches hashCode returning the class's own
     * hash.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return LocalPostRegNotificationsTask.class.hashCode();
    }

    @Override
    public Bundle buildResult() {
        Bundle result = new Bundle();
        boolean success = false;
        InputStream in = null;
        JsonReader reader = null;
        // PostRegNotificationsJsonTask locks this same object, so the emptiness check and the
        // import here do not overlap a downloaded import of this table.
        ReentrantLock lock = PostRegNotificationsSyncTask.sSyncLock;
        lock.lock();
        try {
            ContentResolver cr = this.context.getContentResolver();
            int count = ProviderUtils.countRows(cr, PostRegNotifications.CONTENT_URI, null, null);
            // The asset is opened only when the count is zero; the lock taken above keeps other
            // holders from writing rows between the count and the import.
            if (count == 0) {
                in = this.context.getAssets().open("json/post_reg_notifications.json",
                        AssetManager.ACCESS_STREAMING);
                reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                List<PostRegNotification> items = ConfigHelpers.parseNotifications(reader);
                if (!items.isEmpty()) {
                    PostRegNotificationsSyncTask task =
                            new PostRegNotificationsSyncTask(items);
                    // The sync task runs synchronously with this context, still under the lock;
                    // its bundle is merged in and its status is read back to set success.
                    Bundle r = task.execute(this.context, null);
                    result.putAll(r);
                    success = ResultStatus.fromBundle(r) == ResultStatus.SUCCESS;
                } else {
                    // Success but import nothing.
                    success = true;
                }
            } else {
                // Success but local config wasn't imported since a feed is not empty
                success = true;
            }
        } catch (IOException e) {
            // The flag success stays false on this path, so the final branch also writes ERROR.
            logFailure("Cannot read local config", e);
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        } finally {
            // Releasing the lock in finally means a read failure or a parser exception cannot
            // leave it held.
            lock.unlock();
            CommonUtils.closeQuietly(reader, in);
        }
        // Three paths end in SUCCESS: a table that already has rows, an asset with no usable
        // entries, or a nested SUCCESS; any other path ends in ERROR with 500.
        if (success) {
            // Success
            ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
        } else {
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        }
        return result;
    }
}
