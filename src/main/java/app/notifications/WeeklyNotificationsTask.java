/*
 * Requests the weekly pregnancy notifications for a locale through the CmsConfigRequest base and
 * stores them with WeeklyNotificationsSyncTask2. parseBody turns the response JSON into a list,
 * deliverResult receives it and runs the hash-based sync, and buildResult holds the sync task's
 * static lock for the whole parent run.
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
import app.consent2.CommonUtils;

public final class WeeklyNotificationsTask extends CmsConfigRequest {

    /*
     * Constructor.
     */

    public WeeklyNotificationsTask(String locale) {
        super(locale);
    }

    /*
     * Public API.
     */

    @Override
    public void deliverResult(Bundle resultBundle, Object value) {
        @SuppressWarnings("unchecked")
        List<PregnancyNotificationInfo> notifications =
                (List<PregnancyNotificationInfo>) value;
        // A null or empty response is a failure here, not a no-op: ERROR with 500 is written and
        // the stored weeks are left unchanged.
        if (notifications != null && !notifications.isEmpty()) {
            Bundle result = new WeeklyNotificationsSyncTask2(notifications)
                    .execute(context, null);
            resultBundle.putAll(result);
        } else {
            ResultStatus.ERROR
                    .writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, resultBundle);
        }
    }

    @Override
    public Object parseBody(JsonReader reader) throws IOException {
        return CommonUtils.parseNotifications(reader);
    }

    @Override
    public Bundle buildResult() {
        // The same lock guards WeeklyNotificationsLocalTask, so remote updates and first-run
        // seeding of the weekly table never run at the same time; unlocking in finally releases it
        // on exceptions as well.
        final ReentrantLock lock = WeeklyNotificationsSyncTask2.lock;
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

    public WeeklyNotificationsTask(Parcel in) {
        super(in);
    }

    /*
     * Parcelable stuff.
     */

    public static final Parcelable.Creator<WeeklyNotificationsTask> CREATOR = new Parcelable.Creator<WeeklyNotificationsTask>() {
        @Override
        public WeeklyNotificationsTask createFromParcel(Parcel parcel) {
            return new WeeklyNotificationsTask(parcel);
        }

        @Override
        public WeeklyNotificationsTask[] newArray(int size) {
            return new WeeklyNotificationsTask[size];
        }
    };
}
