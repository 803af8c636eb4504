/*
 * Builds and keeps updating the ongoing notification shown by the breastfeeding timer service,
 * with left and right counters, toggle buttons and a finish button. getInstance must run first: it
 * loads the icons, creates the builder, registers a tracker callback and starts a ticker that
 * calls refreshNotification. Tracker events store the latest timer activity and push a rebuilt
 * view, and each push rebuilds the RemoteViews from that activity and reposts it under the same
 * id. destroy unregisters the callback and recycles the icons, after which isReleased is true and
 * no further pushes happen.
 */
package com.zennezo.ui.feeding;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.widget.RemoteViews;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zennezo.commons.utils.CompatibilityUtils;
import com.zennezo.feeding.BreastFeedingTimerService;
import com.zennezo.feeding.BreastFeedingTrackerManager;
import com.zennezo.feeding.BreastfeedingTimerActivity;
import com.zennezo.feeding.Event;
import com.zennezo.feeding.TimerInfo;
import com.zennezo.notification.NotificationActionReceiver;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.Locale;

public class NotificationProvider implements BreastFeedingTimerService.NotificationProvider, SimpleFeedingTrackerCallback.ViewProvider {
    /**
     * Parcelling carries no state: writeToParcel writes nothing and the creator returns a blank
     * provider, so getInstance has to be called again on the receiving side.
     */
    public static final Parcelable.Creator<NotificationProvider> CREATOR =
            new Parcelable.Creator<NotificationProvider>() {
                @Override
                public NotificationProvider createFromParcel(Parcel source) {
                    return new NotificationProvider();
                }

                @Override
                public NotificationProvider[] newArray(int size) {
                    return new NotificationProvider[size];
                }
            };

    public static final String DURATION_FMT = "%s\n%s";
    /**
     * Passed to every duration formatting call, so one buffer is reused on each rebuild.
     */
    public final StringBuilder formatBuilder = new StringBuilder();

    /**
     * Null until getInstance and again after destroy; isReleased treats null as released.
     */
    public Context context;
    public NotificationManagerCompat notificationManager;
    public NotificationCompat.Builder builder;

    /**
     * Latest activity reported by the tracker; null means the ticker has nothing to show.
     */
    @Nullable
    public BreastfeedingTimerActivity activity;
    public SimpleFeedingTrackerCallback callback;

    public Ticker ticker;

    public Bitmap startIcon;
    public Bitmap pauseIcon;

    @NonNull
    @Override
    public Notification getInstance(@NonNull Context context) {
        // Icons load before buildRemoteViews because it puts them into the image views.
        startIcon = loadBitmap(context, R.drawable.ic_feeding_timer_small_start);
        pauseIcon = loadBitmap(context, R.drawable.ic_feeding_timer_small_pause);

        // With no activity, the first view shows both timers at zero with start icons and uses -1
        // for the user and child ids.
        RemoteViews remoteViews = buildRemoteViews(context, null);
        Notification notification = (builder = new NotificationCompat.Builder(context, "ch_0")
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSilent(true)
                .setSmallIcon(R.drawable.ic_stat_notifications_logo)
                .setColor(UIUtils.getColor(context, R.color.notification_small_icon_color))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCustomContentView(remoteViews)
                .setCustomBigContentView(remoteViews)
                .setOngoing(true)
                .setShowWhen(false)
                .setAutoCancel(false)).build();

        // The application context is kept so the long-lived fields do not hold on to the context
        // passed in.
        this.context = context.getApplicationContext();
        callback = new SimpleFeedingTrackerCallback(this);
        notificationManager = NotificationManagerCompat.from(this.context);
        BreastFeedingTrackerManager.getInstance(this.context).registerCallback(callback);
        ticker = new Ticker(this::refreshNotification);
        // The ticker calls refreshNotification, which only posts when an activity is known.
        ticker.start(1000L, 1000L);
        return notification;
    }

    @Override
    public int getNotificationId() {
        // pushUpdate reposts under this same id, so updates replace the service's notification.
        return 3584;
    }

    @Override
    public void destroy() {
        // callback doubles as a guard, so a second destroy, or a destroy before getInstance, does
        // nothing.
        if (callback != null) {
            BreastFeedingTrackerManager.getInstance(context).unregisterCallback(callback);
            callback = null;
            context = null;
            builder = null;
            ticker.recycle();
            startIcon.recycle();
            startIcon = null;
            pauseIcon.recycle();
            pauseIcon = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public final @NonNull RemoteViews buildRemoteViews(@NonNull Context context, @Nullable BreastfeedingTimerActivity breastfeedingTimerActivity) {
        // One clock reading is used for both sides so the two counters reflect the same instant.
        long now = SystemClock.elapsedRealtime();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_feeding_tracker);

        boolean leftTimerRunning, rightTimerRunning;
        long leftElapsedTime = 0, rightElapsedTime = 0;
        long userId = -1, childId = -1;
        if (breastfeedingTimerActivity != null) {
            userId = breastfeedingTimerActivity.getUserLocalId();
            childId = breastfeedingTimerActivity.getChildLocalId();

            TimerInfo info;
            info = breastfeedingTimerActivity.getLeftTimer();
            leftTimerRunning = info.isRunning();
            leftElapsedTime = BreastFeedingFragment.getElapsedMilliseconds(info, now);

            info = breastfeedingTimerActivity.getRightTimer();
            rightTimerRunning = info.isRunning();
            rightElapsedTime = BreastFeedingFragment.getElapsedMilliseconds(info, now);
        } else {
            leftTimerRunning = false;
            rightTimerRunning = false;
        }

        // DURATION_FMT puts the short side label on one line and the formatted duration on the
        // next.
        remoteViews.setTextViewText(R.id.feeding_tracker_left_counter, String.format(
                Locale.US,
                DURATION_FMT,
                context.getString(R.string.feeding_breastfeeding_timer_big_left_short),
                FeedingUtils.formatDurationLong(formatBuilder, leftElapsedTime)
        ));
        remoteViews.setImageViewBitmap(R.id.feeding_tracker_left, leftTimerRunning ? pauseIcon : startIcon);

        Intent intent;
        PendingIntent pendingIntent;
        // The toggles use request codes 0 and 1 and finish uses 2, so the three PendingIntents
        // stay distinct while FLAG_UPDATE_CURRENT refreshes each one's extras.
        int defaultFlags = CompatibilityUtils.PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

        intent = NotificationActionReceiver.createBreastfeedingToggleLeftTimerIntent(context);
        pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                defaultFlags
        );
        remoteViews.setOnClickPendingIntent(
                R.id.feeding_tracker_left,
                pendingIntent
        );

        remoteViews.setTextViewText(R.id.feeding_tracker_right_counter, String.format(
                Locale.US,
                DURATION_FMT,
                context.getString(R.string.feeding_breastfeeding_timer_big_right_short),
                FeedingUtils.formatDurationLong(formatBuilder, rightElapsedTime)
        ));
        remoteViews.setImageViewBitmap(R.id.feeding_tracker_right, rightTimerRunning ? pauseIcon : startIcon);

        intent = NotificationActionReceiver.createBreastfeedingToggleRightTimerIntent(context);
        pendingIntent = PendingIntent.getBroadcast(
                context,
                1,
                intent,
                defaultFlags
        );
        remoteViews.setOnClickPendingIntent(
                R.id.feeding_tracker_right,
                pendingIntent
        );

        // Finish opens an activity carrying the user and child ids, while the toggles go to a
        // broadcast receiver.
        intent = NotificationActionReceiver.createBreastfeedingFinishIntent(context, userId, childId);
        pendingIntent = PendingIntent.getActivity(
                context,
                2,
                intent,
                defaultFlags
        );
        remoteViews.setOnClickPendingIntent(
                R.id.feeding_tracker_finish,
                pendingIntent
        );
        return remoteViews;
    }

    public final boolean isReleased() {
        return context == null;
    }

    public final void refreshNotification() {
        // Skips posting after destroy, before any tracker event, and after completion.
        if (!isReleased() && activity != null) {
            pushUpdate(activity);
        }
    }

    public final void pushUpdate(@NonNull BreastfeedingTimerActivity activity) {
        // Needs the context, builder and notification manager that getInstance sets.
        RemoteViews remoteViews = buildRemoteViews(context, activity);
        builder.setCustomContentView(remoteViews);
        builder.setCustomBigContentView(remoteViews);
        notificationManager.notify(getNotificationId(), builder.build());
    }

    @Override
    public void onActivity(@NonNull BreastfeedingTimerActivity activity) {
        if (!isReleased()) {
            this.activity = activity;
            pushUpdate(activity);
        }
    }

    @Override
    public void onActivityCompleted(@NonNull BreastfeedingTimerActivity activity, @Nullable Event[] events) {
        // Clearing the activity stops ticker refreshes; the last posted view stays as it was.
        this.activity = null;
    }

    @Override
    public void onTimersChanged(@NonNull BreastfeedingTimerActivity activity) {
        if (!isReleased()) {
            this.activity = activity;
            pushUpdate(activity);
        }
    }

    @Override
    public void onError(@NonNull com.zennezo.feeding.Error error) {

    }

    public static @Nullable Bitmap loadBitmap(@NonNull Context context, @DrawableRes int res) {
        return UIUtils.getBitmapFromDrawable(UIUtils.getDrawable(context, res));
    }
}
