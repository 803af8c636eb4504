/*
 * Handles a downloaded post-registration notifications config through its CmsConfigRequest base.
 * parseBody reads the body with ConfigHelpers.parseNotifications, the same parser the local asset
 * import uses, and deliverResult hands a non-empty list to PostRegNotificationsSyncTask.
 * buildResult holds PostRegNotificationsSyncTask.sSyncLock around the base request, so it cannot
 * run alongside the local import's locked section.
 */
package app.notifications;

import app.bridge.status.ResultStatus;
import app.community.CmsConfigRequest;
import app.helpers.ConfigHelpers;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Downloads the post-registration notifications config JSON and imports it.
 */
public final class PostRegNotificationsJsonTask extends CmsConfigRequest {
    public static final Parcelable.Creator<PostRegNotificationsJsonTask> CREATOR = new Parcelable.Creator<PostRegNotificationsJsonTask>() {
        @Override
        public PostRegNotificationsJsonTask createFromParcel(Parcel parcel) {
            return new PostRegNotificationsJsonTask(parcel);
        }

        @Override
        public PostRegNotificationsJsonTask[] newArray(int size) {
            return new PostRegNotificationsJsonTask[size];
        }
    };

    public PostRegNotificationsJsonTask(String url) {
        super(url);
    }

    public PostRegNotificationsJsonTask(Parcel in) {
        super(in);
    }

    /**
     * The payload is cast to the list that parseBody produces; null or empty means ERROR with 500,
     * unlike the local import, which accepts an empty asset.
     */
    @Override
    public void deliverResult(Bundle result, Object payload) {
        //noinspection unchecked
        List<PostRegNotification> items = (List<PostRegNotification>) payload;
        if (items != null && !items.isEmpty()) {
            PostRegNotificationsSyncTask task = new PostRegNotificationsSyncTask(items);
            // The sync task runs inline, and its result bundle is merged as is, so its status is
            // what this request reports.
            Bundle r = task.execute(this.context, null);
            result.putAll(r);
        } else {
            // No content
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        }
    }

    @Override
    public Object parseBody(JsonReader reader) throws IOException {
        return ConfigHelpers.parseNotifications(reader);
    }

    /**
     * The lock is taken before the base buildResult and released in finally, so an exception from
     * the request still frees it.
     */
    @Override
    public Bundle buildResult() {
        ReentrantLock lock = PostRegNotificationsSyncTask.sSyncLock;
        lock.lock();
        try {
            return super.buildResult();
        } finally {
            lock.unlock();
        }
    }
}
