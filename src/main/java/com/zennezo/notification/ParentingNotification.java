/*
 * Builds and posts the parenting notification for a given month and week, and gates the queuing of
 * its background task on the user's notification preference. isEnabled and notify both read the
 * same default-preferences integer. A stored 0 turns the notification off, while a missing key
 * (-1) or any other value turns it on and is passed to the builder as its defaults. post checks
 * that gate and submits a ParentingNotificationTask. notify builds its tap target through
 * PregnancyNotification.createContentIntent, adds up to three actions, sends a tracking broadcast
 * and then posts through NotificationUtils.notifySummary.
 */
package com.zennezo.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.zennezo.ZenneZoConfig;
import com.zennezo.commons.utils.CompatibilityUtils;
import com.zennezo.tracking.TrackingBroadcastReceiver;
import com.zennezo.tracking.TrackingConfig2;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.NavigationMenuItem;
import com.zennezo.ui.StartupActivity;
import com.zennezo.utils.MonthByMonthUtils;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.share.ShareUtils;
import com.qualalia.view.R;

import java.util.Locale;

public final class ParentingNotification {

    /**
     * Returns true unless the stored value is exactly 0, so a fresh install with no stored value
     * counts as enabled.
     */
    public static boolean isEnabled(@NonNull Context context) {
        int defaults = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("pwknot_status", -1);
        return defaults != 0;
    }

    /**
     * Runs on a worker thread and does nothing when the preference is 0. Every intent it builds
     * carries the referrer and the tag "ParentingNotification" with id 0, which is the same tag
     * later passed to notifySummary.
     */
    @WorkerThread
    public static void notify(@NonNull Context context,
                              @NonNull com.zennezo.content.model.ParentingNotification notification) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int defaults = pref.getInt("pwknot_status", -1);
        if (defaults != 0) {
            final Resources resources = context.getResources();
            final int month = notification.getMonth();
            final int week = notification.getWeek();
            final String title = notification.getTitle();
            final String text = notification.getBody();
            final String ticker = resources.getString(R.string.notif_simple_ticker_fmt, title, text);
            final String topic = notification.getTrackingTopic();
            // Formatted with Locale.US from month, week and topic in that order, so the digits in
            // the tracking value do not depend on the device locale.
            final String referrer = String.format(Locale.US, TrackingConfig2.Value.REFERRER_NOTIFICATION_PARENTING_FMT, month, week, topic);
            // Build intent for notification content
            Intent intent = PregnancyNotification.createContentIntent(
                    context,
                    referrer,
                    notification.getContentLink(),
                    notification.getVideoId(),
                    notification.getVideoProvider());
            NotificationUtils.putNotificationTagAndId(intent, "ParentingNotification", 0);
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent. Each
            // PendingIntent below uses its own request code (8192, 8448, 8704, 8960, 256 apart),
            // so they do not replace one another.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | CompatibilityUtils.PendingIntent.FLAG_IMMUTABLE;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ch_0")
                    .setCategory(NotificationCompat.CATEGORY_EVENT)
                    .setDefaults(defaults)
                    .setSmallIcon(R.drawable.ic_stat_notifications_logo)
                    .setColor(UIUtils.getColor(context, R.color.notification_small_icon_color))
                    .setContentTitle(title)
                    .setContentText(text)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setTicker(ticker)
                    .setContentIntent(PendingIntent.getActivity(context,
                            8192, intent,
                            flags))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .setBigContentTitle(title)
                            .bigText(text));
            builder.setAutoCancel(true);
            // The weekly guide action is added only when month and week map to a screen id that
            // MonthByMonthUtils accepts. Otherwise the notification has just the community and
            // share actions.
            final int screenId = MonthByMonthUtils.getScreenIdForNotification(month, week);
            if (MonthByMonthUtils.isValidScreenId(screenId)) {
                final String contentUrl = MonthByMonthUtils.getContentUrl(context, screenId);
                Intent contentIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(contentUrl))
                        .setPackage(context.getPackageName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra(ZenneZoConfig.Intent.EXTRA_REFERRER, referrer);
                NotificationUtils.putNotificationTagAndId(contentIntent, "ParentingNotification", 0);
                builder.addAction(new NotificationCompat.Action(null,
                        context.getString(R.string.notification_action_baby_weekly_guide),
                        PendingIntent.getActivity(context, 8448,
                                contentIntent, flags)));
            }
            // Add the "Community" action.
            Intent communityIntent = new Intent(context, StartupActivity.class)
                    .putExtra(MainActivity.EXTRA_OPEN_PAGE, NavigationMenuItem.COMMUNITY.name())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra(ZenneZoConfig.Intent.EXTRA_REFERRER, referrer);
            NotificationUtils.putNotificationTagAndId(communityIntent, "ParentingNotification", 0);
            builder.addAction(new NotificationCompat.Action(null,
                    context.getString(R.string.notification_action_community),
                    PendingIntent.getActivity(context, 8704, communityIntent, flags)));
            // Add the share action.
            Intent shareIntent = ShareUtils.createParentingNotificationShareIntent(context).getIntent()
                    .putExtra(ZenneZoConfig.Intent.EXTRA_REFERRER, referrer);
            NotificationUtils.putNotificationTagAndId(shareIntent, "ParentingNotification", 0);
            // Unlike the other actions, the share PendingIntent is built by
            // NotificationActionReceiver rather than by PendingIntent.getActivity.
            builder.addAction(new NotificationCompat.Action(null,
                    context.getString(R.string.action_share), NotificationActionReceiver
                    .createCancelableNotificationActionPendingIntent(context,
                            8960,
                            shareIntent, flags)));
            // Sent before the notification is posted, with the same month, week and topic that
            // went into the referrer.
            TrackingBroadcastReceiver.sendNotificationParentingBroadcast(context, month, week, topic);
            NotificationUtils.notifySummary(context, "ParentingNotification", builder.build());
        }
    }

    public static void post(@NonNull Context context,
                            int month, int week, int again) {
        if (isEnabled(context)) {
            // Nothing is queued when isEnabled is false. The task receives month, week and again
            // unchanged, and null is passed as the second submit argument.
            new ParentingNotificationTask(month, week, again).submit(context, null);
        }
    }

}
