/*
 * Seeds the additional-notifications table from a bundled JSON asset when the table has no rows.
 * buildResult takes the static lock from WeeklyNotificationsSyncTask, counts the existing rows,
 * and only if there are none parses the asset and passes the list to a WeeklyNotificationsSyncTask
 * run. That run's bundle is copied into the result, and the final status is written afterwards.
 * The task has no fields, so equality, hashing and parceling treat every instance alike.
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
import app.helpers.AppHelpers;
import app.sync2.PregnancyAdditionalNotifications;
import app.sync2.ProviderUtils;

public final class AdditionalNotificationsLocalTask extends JobSchedulingCommand {

    public AdditionalNotificationsLocalTask() {
    }

    /*
     * Public API.
     */

    @Override
    public Bundle buildResult() {
        final Context context = this.context;
        boolean isDataOk = false;
        final Bundle resultBundle = new Bundle();
        // The lock is taken before the row count so that counting and seeding happen as one step
        // relative to AdditionalNotificationsTask, which holds the same lock while it runs.
        final ReentrantLock lock = WeeklyNotificationsSyncTask.sSyncLock;
        lock.lock();
        InputStream is = null;
        JsonReader reader = null;
        try {
            if (ProviderUtils.countRows(
                    context.getContentResolver(),
                    PregnancyAdditionalNotifications.CONTENT_URI,
                    null,
                    null) != 0) {
                // Subsequent launches (no empty db).
                isDataOk = true;
            } else {
                // Initial launch (empty db).
                is = context.getAssets().open(
                        "json/pregnancy_additional_notifications.json",
                        AssetManager.ACCESS_STREAMING);
                reader = new JsonReader(
                        new InputStreamReader(is, StandardCharsets.UTF_8));
                List<NotificationPayload> notifications =
                        AppHelpers.parseNotifications(reader);
                // An asset with no entries is not an error: nothing is synced and the task still
                // reports success.
                if (!notifications.isEmpty()) {
                    // Sync the local config.
                    Bundle result =
                            new WeeklyNotificationsSyncTask(notifications)
                                    .execute(context, null);
                    resultBundle.putAll(result);
                    ResultStatus status = ResultStatus.fromBundle(result);
                    // Only a SUCCESS status from the nested sync marks the data as usable; any
                    // other status leads to ERROR being written below.
                    isDataOk = status == ResultStatus.SUCCESS;
                } else {
                    isDataOk = true;
                }
            }
        } catch (IOException e) {
            logFailure("Cannot read local config", e);
            // isDataOk stays false on a failed open or parse, so ERROR is written again after the
            // finally block.
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, resultBundle);
        } finally {
            // The lock is released even when reading fails; the streams are closed after that, and
            // either may still be null if the asset never opened.
            lock.unlock();
            IOUtils.closeQuietly(reader, is);
        }

        // This status is written after the nested sync's keys were copied in, so it is the last
        // status written to the bundle.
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
        // With no fields, any two instances of this exact class are equal, and hashCode returns
        // one class-wide value to match.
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
        return AdditionalNotificationsLocalTask.class.hashCode();
    }

    /**
     * Nothing is written here, and createFromParcel below builds a fresh instance without reading
     * the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /*
     * Parcelable creator.
     */

    public static final Parcelable.Creator<AdditionalNotificationsLocalTask> CREATOR = new Parcelable.Creator<AdditionalNotificationsLocalTask>() {
        @Override
        public AdditionalNotificationsLocalTask createFromParcel(Parcel parcel) {
            return new AdditionalNotificationsLocalTask();
        }

        @Override
        public AdditionalNotificationsLocalTask[] newArray(int size) {
            return new AdditionalNotificationsLocalTask[size];
        }
    };

}
