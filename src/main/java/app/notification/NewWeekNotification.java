/*
 * Builds and posts the new-pregnancy-week notification as a schedulable command whose only state
 * is the week number, which also decides equality and is the only value parcelled. buildResult
 * looks up the week's row through the content resolver and turns it into a
 * PregnancyNotificationInfo. It then checks the user's weekly setting and the system notification
 * state. If both allow it, it builds a notification with a view intent and two actions (open the
 * pregnancy page, share the week's article link), sends a tracking broadcast and posts the
 * notification. The context inherited from JobSchedulingCommand is used without a check, so it
 * must be set before buildResult runs.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zennezo.R;
import com.zennezo.notification.NotificationActionReceiver;
import com.zennezo.notification.content.PregnancyWeekNotificationCursorHelper;
import com.zennezo.tracking.TrackingBroadcastReceiver;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.utils.ParcelWebUriUtils;

import java.util.Locale;

import app.bridge.status.ResultStatus;
import app.build.PendingIntentFlags;
import app.community.JobSchedulingCommand;
import app.consent.util.IntentActions;
import app.consent.util.SharedHelper;
import app.notifications.PregnancyNotificationInfo;
import app.preferences.PreferencesAccess;
import app.sync2.PregnancyWeeklyNotifications;

/**
 * Shows the notification that a new pregnancy week has started, from the week's row of the
 * weekly notifications config. Nothing is shown without a row for the week, or when the user
 * turned the weekly notifications off (pwknot_status 0).
 */
public final class NewWeekNotification extends JobSchedulingCommand {
    /**
     * Tag passed to NotificationHelper.notify and put into each intent's notification extras, so
     * the posted notification and its taps carry the same tag.
     */
    public static final String TAG = "NewPregnancyWeek";

    public final int week;

    public NewWeekNotification(int week) {
        this.week = week;
    }

    /**
     * Reads the single int that writeToParcel writes; CREATOR builds instances through this
     * constructor.
     */
    public NewWeekNotification(Parcel source) {
        this.week = source.readInt();
    }

    @Override
    public Bundle buildResult() {
        // Capacity two; the bundle is returned empty when the week has no config row, otherwise it
        // receives the status written at the end.
        Bundle out = new Bundle(2);
        Context context = this.context;
        PregnancyNotificationInfo info = null;
        ContentResolver cr = context.getContentResolver();
        // Selects by week with a bound argument; only the first matching row is used.
        Cursor c = cr.query(PregnancyWeeklyNotifications.CONTENT_URI,
                PregnancyWeekNotificationCursorHelper.COLUMNS,
                "week=?", new String[]{String.valueOf(week)}, null);
        // query may return null, which is treated like an empty result; the finally block closes
        // the cursor even if reading the row throws.
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    info = new PregnancyWeekNotificationCursorHelper(c).fromCursor(c);
                }
            } finally {
                c.close();
            }
        }
        if (info == null) {
            return out;
        }
        // A missing preference reads as -1, which NotificationCompat treats as DEFAULT_ALL (sound,
        // vibration and lights); 0 means the user switched weekly notifications off, and any other
        // value goes to setDefaults as stored.
        int defaults = PreferencesAccess.getPreferences(context).getInt("pwknot_status", -1);
        if (defaults != 0 && NotificationHelper.areNotificationsEnabled(context)) {
            String title = info.title;
            String text = info.body;
            // Locale.US keeps ASCII digits in the key, so week 12 always gives "pregwk12".
            String notificationKey = String.format(Locale.US, "pregwk%d", week);
            // The three PendingIntents below share these flags but use request codes 256, 512 and
            // 768, so FLAG_UPDATE_CURRENT refreshes each one's extras and they stay distinct even
            // when their intents would match.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntentFlags.flagImmutable;

            Intent viewIntent = SharedHelper.buildViewIntent(context, notificationKey, info.contentLink, null, null);
            NotificationHelper.putNotificationExtras(viewIntent, null, TAG, 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ch_0")
                    .setCategory(NotificationCompat.CATEGORY_EVENT)
                    .setDefaults(defaults)
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setColor(ContextCompat.getColor(context, R.color.accent))
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(context.getString(R.string.notif_simple_ticker_fmt, title, text))
                    .setContentIntent(PendingIntent.getActivity(context, 256, viewIntent, flags))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .setBigContentTitle(title)
                            .bigText(text))
                    .setAutoCancel(true);

            // "My pregnancy" opens the app on the pregnancy page.
            Intent myPregnancy = new Intent(context, StartupActivity.class)
                    .putExtra(MainActivity.OPEN_PAGE_EXTRA, "PREGNANCY")
                    .putExtra(IntentActions.EXTRA_NOTIFICATION_KEY, notificationKey)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NotificationHelper.putNotificationExtras(myPregnancy, null, TAG, 0);
            // The action has no icon (0); its intent carries the same notification key as the
            // content intent.
            builder.addAction(new NotificationCompat.Action(0,
                    context.getString(R.string.notification_action_my_pregnancy),
                    PendingIntent.getActivity(context, 512, myPregnancy, flags)));

            // Sharing the week goes through the receiver's wrapper activity, which cancels this
            // notification, tracks the share and starts the chooser.
            Intent share = Intent.createChooser(new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, ParcelWebUriUtils.getWeekArticleUrl(week)), null);
            NotificationHelper.putNotificationExtras(share, null, TAG, 0);
            Intent shareAction = new Intent("com.zennezo.SHARE_WEEKLY_NOTIFICATION", null, context,
                    NotificationActionReceiver.WrapperActivity.class)
                    .putExtra("com.zennezo.extra.INTENT", share)
                    .putExtra("com.zennezo.extra.TRACKING_TITLE", title)
                    .putExtra("com.zennezo.extra.TRACKING_WEEK", week)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_share_white_24dp,
                    context.getString(R.string.action_share),
                    PendingIntent.getActivity(context, 768, shareAction, flags)));

            // The tracking broadcast carries only the week and is sent just before posting, and
            // only when the notification is actually posted.
            Bundle args = new Bundle(1);
            args.putInt(IntentActions.EXTRA_WEEK, week);
            TrackingBroadcastReceiver.sendBroadcastWithExtras(context,
                    "com.zennezo.action.NOTIFICATION_PREGNANCY_WEEK", args);
            NotificationHelper.notify(context, TAG, builder.build());
        }
        // Reached for any found row whether or not the notification was shown, so a switched-off
        // setting still counts as success.
        ResultStatus.SUCCESS.writeToBundle(200, out);
        return out;
    }

    @Override
    public boolean equals(Object o) {
        // Commands for the same week are equal, matching hashCode, which is the week itself.
        return o instanceof NewWeekNotification && ((NewWeekNotification) o).week == week;
    }

    @Override
    public int hashCode() {
        return week;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The week is the only value written, in the order the Parcel constructor reads it.
        dest.writeInt(week);
    }

    public static final Parcelable.Creator<NewWeekNotification> CREATOR =
            new Parcelable.Creator<NewWeekNotification>() {
                @Override
                public NewWeekNotification createFromParcel(Parcel source) {
                    return new NewWeekNotification(source);
                }

                @Override
                public NewWeekNotification[] newArray(int size) {
                    return new NewWeekNotification[size];
                }
            };
}
