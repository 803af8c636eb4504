/*
 * Builds the ongoing notification of the breastfeeding timer service and keeps it current: each
 * side shows a running or stopped icon and its elapsed time, the side buttons broadcast toggle
 * actions, and the done button opens the finish screen. createNotification must run first. It
 * makes the icon bitmaps, the builder and the notification manager, registers a listener on the
 * tracker's events that keeps mSession current, and starts a one-second ticker. buildRemoteViews
 * draws a session into a fresh layout each time, or an idle all-zero state for null. release
 * undoes all of this once and cancels the posted notification.
 */
package com.zennezo.ui.feeding;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.breastfeeding.BreastfeedingSession;
import app.breastfeeding.CodeLabel;
import app.breastfeeding.TimerBinder;
import app.breastfeeding.TimerInfo;
import app.breastfeeding.TrackerCallbacks;
import app.dialog2.ActionTask;
import app.build.PendingIntentFlags;
import ads2.TextFormatter;

import com.zennezo.R;
import com.zennezo.feeding.BreastFeedingTimerService;
import com.zennezo.utils.CommonUtils;

import java.util.Locale;

/**
 * Represents breastfeeding notification.
 */
public final class BreastFeedingNotification implements Parcelable {
    /**
     * writeToParcel writes no data, so none of the fields travel in a parcel.
     */
    public static final Parcelable.Creator<BreastFeedingNotification> CREATOR =
            new ParcelCreator(5);

    /**
     * Shared text buffer handed to both elapsed-time format calls in buildRemoteViews; each result
     * is joined into its label before the next call.
     */
    public final StringBuilder mTimeBuilder;
    public final TrackerCallbacks mTickListener;

    /**
     * Set in createNotification and recycled in release; buildRemoteViews reads them, so it needs
     * createNotification to have run first.
     */
    public Bitmap mRunningIcon;
    public Bitmap mStoppedIcon;
    public NotificationManagerCompat mNotificationManager;
    public NotificationCompat.Builder mBuilder;
    public Context mContext;
    public TimerBinder mTracker;
    public BreastfeedingSession mSession;
    public PeriodicTicker mTimer;

    public BreastFeedingNotification() {
        mTimeBuilder = new StringBuilder();
        // Keeps the session that each tick draws; a stopped timer leaves nothing to draw.
        mTickListener = new TrackerCallbacks() {
            @Override
            public void onTimerStopped() {
                mSession = null;
            }

            @Override
            public void onTimerUpdated(@NonNull BreastfeedingSession session) {
                mSession = session;
            }

            // Recorded events don't change what the notification shows.
            @Override
            public void onEventRecorded(@NonNull CodeLabel label) {
            }
        };
    }

    public final Notification createNotification(
            BreastFeedingTimerService service, TimerBinder tracker) {
        mTracker = tracker;

        // Both icons are turned into bitmaps once here, so every rebuild reuses the same two
        // bitmaps instead of converting the drawables on each tick.
        final Drawable stoppedDrawable = CommonUtils.getDrawableCompat(service,
                R.drawable.ic_feeding_log_pause_pressed);
        mStoppedIcon = CommonUtils.drawableToBitmap(stoppedDrawable);
        final Drawable runningDrawable = CommonUtils.getDrawableCompat(service,
                R.drawable.ic_feeding_log_play_pressed);
        mRunningIcon = CommonUtils.drawableToBitmap(runningDrawable);

        // There is no session yet, so the first content shows both sides at zero with stopped
        // icons, and the done button carries ids -1.
        final RemoteViews contentView = buildRemoteViews(service, null);
        // The same view serves the collapsed and expanded layouts. The notification is ongoing,
        // silent and low priority, and it does not cancel on tap.
        mBuilder = new NotificationCompat.Builder(service, "ch_0")
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSilent(true)
                .setSmallIcon(R.drawable.ic_feeding)
                .setColor(ContextCompat.getColor(service, 2131100825))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCustomContentView(contentView)
                .setCustomBigContentView(contentView)
                .setOngoing(true)
                .setShowWhen(false)
                .setAutoCancel(false);
        final Notification ret = mBuilder.build();
        // Subscribe.
        mContext = service.getApplicationContext();
        // mContext, just set to the application context rather than the service, is what marks the
        // notification as live for release; the manager comes from that context.
        mNotificationManager = NotificationManagerCompat.from(mContext);
        tracker.service.events.register(mTickListener);
        // Start ticking the time.
        // Each tick reposts the notification while a side runs (ActionTask kind 7). release clears
        // mContext and mBuilder, so a tick that runs afterwards posts nothing.
        mSession = tracker.getState();
        // mSession was read after the listener was registered, which seeds it for the first tick
        // before any update callback arrives.
        mTimer = new PeriodicTicker(new ActionTask(this, 7));
        mTimer.start2(DateUtils.SECOND_IN_MILLIS, DateUtils.SECOND_IN_MILLIS);
        return ret;
    }

    public final void release() {
        // A second call, or a call before createNotification, returns here, so release runs its
        // steps once.
        if (mContext == null) {
            return;
        }
        mContext = null;
        final TimerBinder tracker = mTracker;
        if (tracker != null) {
            tracker.service.events.unregister(mTickListener);
            mTracker = null;
        }
        mBuilder = null;
        mTimer.stop();
        // Release.
        mStoppedIcon.recycle();
        mStoppedIcon = null;
        mRunningIcon.recycle();
        mRunningIcon = null;
        // Cancels the posted notification by its untagged id.
        mNotificationManager.cancel(null, 3584);
    }

    public final RemoteViews buildRemoteViews(Context context, BreastfeedingSession session) {
        final String packageName = context.getPackageName();
        final RemoteViews ret = new RemoteViews(
                packageName, R.layout.breastfeeding_notification_layout);
        final boolean isLeftTimerRunning;
        final long leftTimerMillis;
        final boolean isRightTimerRunning;
        final long rightTimerMillis;
        final long userLocalId;
        final long activityLocalId;
        // Both sides go through remainingMillis with the same now, so they are measured at one
        // instant on each rebuild.
        if (session != null) {
            final long now = SystemClock.elapsedRealtime();
            final TimerInfo leftTimerInfo = session.leftTimer;
            isLeftTimerRunning = leftTimerInfo.isRunning;
            leftTimerMillis = BreastFeedingPanelFragment.remainingMillis(now, leftTimerInfo);
            final TimerInfo rightTimerInfo = session.rightTimer;
            isRightTimerRunning = rightTimerInfo.isRunning;
            rightTimerMillis = BreastFeedingPanelFragment.remainingMillis(now, rightTimerInfo);
            userLocalId = session.userLocalId;
            activityLocalId = session.childLocalId;
        } else {
            // These -1 ids go into the done button's extras when there is no session.
            userLocalId = -1L;
            activityLocalId = -1L;
            isLeftTimerRunning = isRightTimerRunning = false;
            leftTimerMillis = rightTimerMillis = 0;
        }

        final Locale locale = Locale.US;
        // Update left timer button.
        ret.setTextViewText(R.id.notification_left_timer_button,
                context.getString(R.string.feeding_field_left_side) +
                        '\n' +
                        TextFormatter.formatElapsedTime(leftTimerMillis, mTimeBuilder));
        ret.setImageViewBitmap(R.id.notification_left_button_icon,
                isLeftTimerRunning ? mRunningIcon : mStoppedIcon);
        Intent i = new Intent("com.zennezo.BREASTFEEDING_NOTIFICATION_TOGGLE_LEFT_TIMER")
                .setPackage(packageName);
        // The distinct request codes 0, 1 and 2 keep the three PendingIntents apart.
        // FLAG_UPDATE_CURRENT makes each rebuild replace the extras of an existing one, so the
        // done button carries the ids from the latest rebuild.
        ret.setOnClickPendingIntent(R.id.notification_left_button_icon,
                PendingIntent.getBroadcast(context, 0,
                        i, PendingIntentFlags.flagImmutable | PendingIntent.FLAG_UPDATE_CURRENT));
        // Update right timer button.
        ret.setTextViewText(R.id.notification_right_timer_button,
                context.getString(R.string.feeding_field_right_side) +
                        '\n' +
                        TextFormatter.formatElapsedTime(rightTimerMillis, mTimeBuilder));
        ret.setImageViewBitmap(R.id.notification_right_button_icon,
                isRightTimerRunning ? mRunningIcon : mStoppedIcon);
        i = new Intent("com.zennezo.BREASTFEEDING_NOTIFICATION_TOGGLE_RIGHT_TIMER")
                .setPackage(packageName);
        ret.setOnClickPendingIntent(R.id.notification_right_button_icon,
                PendingIntent.getBroadcast(context, 1,
                        i, PendingIntentFlags.flagImmutable | PendingIntent.FLAG_UPDATE_CURRENT));
        // Done Button.
        i = new Intent("com.zennezo.BREASTFEEDING_NOTIFICATION_FINISH", /* data = */ null,
                context, BreastFeedingTimerService.WrapperActivity.class);
        final Bundle extras = new Bundle(2);
        // Puts the user id and activityLocalId, which holds session.childLocalId, into the
        // two-entry bundle.
        TrackerIntentBuilder.putTimeRange(extras, userLocalId, activityLocalId);
        i.putExtras(extras);
        // Unlike the side buttons, done starts WrapperActivity directly rather than broadcasting
        // within the package.
        ret.setOnClickPendingIntent(R.id.done_button,
                PendingIntent.getActivity(context, 2,
                        i, PendingIntentFlags.flagImmutable | PendingIntent.FLAG_UPDATE_CURRENT));
        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Empty.
    }
}
