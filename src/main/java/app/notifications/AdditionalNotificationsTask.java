/*
 * Requests the additional-notifications configuration for a locale through the CmsConfigRequest
 * base and stores it with WeeklyNotificationsSyncTask. parseBody turns the response JSON into a
 * notification list, and deliverResult receives that list as value and runs the sync. buildResult
 * wraps the parent's whole run in the lock shared with AdditionalNotificationsLocalTask.
 */
package app.notifications;

import app.community.CmsConfigRequest;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import app.bridge.status.ResultStatus;
import app.helpers.AppHelpers;

public final class AdditionalNotificationsTask extends CmsConfigRequest {

    /*
     * Constructor.
     */

    public AdditionalNotificationsTask(String locale) {
        super(locale);
    }

    /*
     * Public API.
     */

    @Override
    public void deliverResult(Bundle resultBundle, Object value) {
        @SuppressWarnings("unchecked")
        List<NotificationPayload> notifications =
                (List<NotificationPayload>) value;
        // Unlike the local seeding task, a null or empty list counts as a failure here: ERROR with
        // 500 is written and no sync runs.
        if (notifications != null && !notifications.isEmpty()) {
            Bundle result = new WeeklyNotificationsSyncTask(notifications)
                    .execute(context, null);
            resultBundle.putAll(result);
        } else {
            ResultStatus.ERROR
                    .writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, resultBundle);
        }
    }

    @Override
    public Object parseBody(JsonReader reader) throws IOException {
        return AppHelpers.parseNotifications(reader);
    }

    @Override
    public Bundle buildResult() {
        // Holding the shared lock for the whole parent run keeps this task and the local seeding
        // task from writing the same table at the same time; the unlock in finally means an
        // exception cannot leave the lock held.
        final ReentrantLock lock = WeeklyNotificationsSyncTask.sSyncLock;
        lock.lock();
        try {
            return super.buildResult();
        } finally {
            lock.unlock();
        }
    }

    /*
     * Methods from / for parcelable interface.
     */

    public AdditionalNotificationsTask(Parcel in) {
        super(in);
    }

    /*
     * Parcelable stuff.
     */

    public static final Parcelable.Creator<AdditionalNotificationsTask> CREATOR = new Parcelable.Creator<AdditionalNotificationsTask>() {
        @Override
        public AdditionalNotificationsTask createFromParcel(Parcel parcel) {
            return new AdditionalNotificationsTask(parcel);
        }

        @Override
        public AdditionalNotificationsTask[] newArray(int size) {
            return new AdditionalNotificationsTask[size];
        }
    };
}
