/*
 * Handles a downloaded parenting notifications config through its CmsConfigRequest base. parseBody
 * turns the JSON body into NotificationContent entries with the same parser the local asset import
 * uses. deliverResult writes a non-empty list through ParentingNotificationsSyncTask, and
 * buildResult runs the base request under the shared parenting lock, so it never runs at the same
 * time as the local import's locked section.
 */
package app.notifications;

import app.bridge.status.ResultStatus;
import app.community.CmsConfigRequest;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Downloads the parenting notifications config JSON and imports it.
 */
public final class ParentingNotificationsJsonTask extends CmsConfigRequest {
    public static final Parcelable.Creator<ParentingNotificationsJsonTask> CREATOR = new Parcelable.Creator<ParentingNotificationsJsonTask>() {
        @Override
        public ParentingNotificationsJsonTask createFromParcel(Parcel parcel) {
            return new ParentingNotificationsJsonTask(parcel);
        }

        @Override
        public ParentingNotificationsJsonTask[] newArray(int size) {
            return new ParentingNotificationsJsonTask[size];
        }
    };

    public ParentingNotificationsJsonTask(String url) {
        super(url);
    }

    public ParentingNotificationsJsonTask(Parcel in) {
        super(in);
    }

    /**
     * The payload is cast to the list type that parseBody returns; a null or empty list is an
     * error (500) here, whereas the local import treats an empty asset as success.
     */
    @Override
    public void deliverResult(Bundle result, Object payload) {
        //noinspection unchecked
        List<NotificationContent> items = (List<NotificationContent>) payload;
        if (items != null && !items.isEmpty()) {
            ParentingNotificationsSyncTask task = new ParentingNotificationsSyncTask(items);
            // The nested status bundle is merged unchanged, so its SUCCESS or ERROR becomes this
            // request's status.
            Bundle r = task.execute(this.context, null);
            result.putAll(r);
        } else {
            // No content
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        }
    }

    @Override
    public Object parseBody(JsonReader reader) throws IOException {
        return ParentingNotificationsSyncTask.parseNotifications(reader);
    }

    /**
     * The lock covers the whole of the base buildResult and is released in finally, even when that
     * call throws.
     */
    @Override
    public Bundle buildResult() {
        ReentrantLock lock = ParentingNotificationsSyncTask.sSyncLock;
        lock.lock();
        try {
            return super.buildResult();
        } finally {
            lock.unlock();
        }
    }
}
