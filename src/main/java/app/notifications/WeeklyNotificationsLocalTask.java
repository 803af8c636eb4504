/*
 * Seeds the weekly-notifications table from a bundled JSON asset when the table has no rows.
 * buildResult takes WeeklyNotificationsSyncTask2.lock, counts the existing rows, and only if the
 * count is zero parses the asset and runs a WeeklyNotificationsSyncTask2 over the list. That run's
 * bundle is copied into the result before the final status is written. The task has no fields, so
 * all instances compare equal and parcel as nothing.
 */
package app.notifications;

import app.community.JobSchedulingCommand;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import com.zennezo.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import app.bridge.status.ResultStatus;
import app.consent2.CommonUtils;
import app.sync2.PregnancyWeeklyNotifications;
import app.sync2.ProviderUtils;

public final class WeeklyNotificationsLocalTask extends JobSchedulingCommand {

    /*
     * Constructor.
     */

    public WeeklyNotificationsLocalTask() {
    }

    /*
     * Public API.
     */

    @Override
    public Bundle buildResult() {
        final Context context = this.context;
        boolean isDataOk = false;
        final Bundle resultBundle = new Bundle();
        // The lock is shared with WeeklyNotificationsTask, so this check-then-seed sequence cannot
        // interleave with a remote sync of the same table.
        final ReentrantLock lock = WeeklyNotificationsSyncTask2.lock;
        lock.lock();
        InputStream is = null;
        JsonReader reader = null;
        try {
            if (ProviderUtils.countRows(
                    context.getContentResolver(),
                    PregnancyWeeklyNotifications.CONTENT_URI,
                    null,
                    null) != 0) {
                // Subsequent launches (no empty db).
                isDataOk = true;
            } else {
                // Initial launch (empty db).
                is = context.getAssets().open(
                        "json/pregnancy_weekly_notifications.json",
                        AssetManager.ACCESS_STREAMING);
                reader = new JsonReader(
                        new InputStreamReader(is, StandardCharsets.UTF_8));
                List<PregnancyNotificationInfo> notifications =
                        CommonUtils.parseNotifications(reader);
                // An empty asset list is accepted as success without touching the database.
                if (!notifications.isEmpty()) {
                    // Sync the local notifications.
                    Bundle result =
                            new WeeklyNotificationsSyncTask2(notifications)
                                    .execute(context, null);
                    resultBundle.putAll(result);
                    ResultStatus status = ResultStatus.fromBundle(result);
                    // Only SUCCESS from the nested sync counts; for example, a batch that applied
                    // fewer operations than it built returns ERROR, and the task reports ERROR
                    // too.
                    isDataOk = status == ResultStatus.SUCCESS;
                } else {
                    isDataOk = true;
                }
            }
        } catch (IOException e) {
            logFailure("Cannot read local config", e);
            // isDataOk stays false here, so the block after finally writes ERROR again.
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, resultBundle);
        } finally {
            // The lock is released first, then the reader and stream are closed; both stay null
            // when the asset open itself failed.
            lock.unlock();
            IOUtils.closeQuietly(reader, is);
        }

        // This status is written after the copied sync keys, so it is the last status written to
        // the bundle.
        if (isDataOk) {
            ResultStatus.SUCCESS
                    .writeToBundle(HttpURLConnection.HTTP_OK, resultBundle);
        } else {
            ResultStatus.ERROR
                    .writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, resultBundle);
        }

        return resultBundle;
    }

    @Override
    public boolean equals(Object obj) {
        // Having no fields, any two instances of this class are equal, matching the constant
        // class-based hashCode.
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return WeeklyNotificationsLocalTask.class.hashCode();
    }

    /*
     * Methods from / for parcelable interface.
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /*
     * Parcelable stuff.
     */

    public static final Parcelable.Creator<WeeklyNotificationsLocalTask> CREATOR = new Parcelable.Creator<WeeklyNotificationsLocalTask>() {
        // writeToParcel writes nothing, so a fresh instance is built without reading the parcel.
        @Override
        public WeeklyNotificationsLocalTask createFromParcel(Parcel parcel) {
            return new WeeklyNotificationsLocalTask();
        }

        @Override
        public WeeklyNotificationsLocalTask[] newArray(int size) {
            return new WeeklyNotificationsLocalTask[size];
        }
    };

}
