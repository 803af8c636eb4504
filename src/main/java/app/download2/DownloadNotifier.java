/*
 * Shows one notification when a media download completes or fails. Constructing the object
 * registers it as a DownloadManager listener. Each handled state change builds a notification with
 * DownloadNotificationHelper and posts it under one fixed id, so a newer result replaces the
 * previous one.
 */
package app.download2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadNotificationHelper;

import java.util.Objects;

public final class DownloadNotifier implements DownloadManager.Listener {
    public final Context appContext;
    public final DownloadNotificationHelper notificationHelper;

    public DownloadNotifier(
            Context context,
            DownloadNotificationHelper notificationHelper,
            DownloadManager downloadManager
    ) {
        // Only the application context is kept, so the notifier does not hold on to a passed-in
        // activity.
        this.appContext = context.getApplicationContext();
        this.notificationHelper = notificationHelper;
        downloadManager.addListener(this);
    }

    @Override
    public void onDownloadChanged(
            @NonNull DownloadManager downloadManager,
            Download download,
            @Nullable Exception finalException) {
        @Nullable Notification notification;
        // Only completed and failed downloads are handled; every other state returns without
        // touching the shown notification.
        switch (download.state) {
            case Download.STATE_COMPLETED:
                // The int argument is the small-icon drawable resource. Neither a content intent
                // nor a message is set.
                notification =
                        notificationHelper.buildDownloadCompletedNotification(
                                appContext,
                                2131231377,
                                /* contentIntent= */ null,
                                /* message= */ null);
                break;
            case Download.STATE_FAILED:
                notification =
                        notificationHelper.buildDownloadFailedNotification(
                                appContext,
                                2131231378,
                                /* contentIntent= */ null,
                                /* message= */ null);
                break;
            default:
                return;
        }
        NotificationManager notificationManager =
                (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Throws NullPointerException if the notification service is unavailable.
        Objects.requireNonNull(notificationManager);

        // Display or update notification
        if (notification != null) {
            // A null notification cancels whatever is shown under that id instead of posting.
            notificationManager.notify(1990, notification);
        } else {
            notificationManager.cancel(1990);
        }
    }
}
