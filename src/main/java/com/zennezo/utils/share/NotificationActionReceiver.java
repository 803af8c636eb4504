/*
 * Wraps a target activity intent inside a broadcast intent so that a notification click passes
 * through this receiver before the target opens. The static factories build the wrapper, setting
 * one of three action strings and storing the caller's intent under EXTRA_INTENT. onReceive
 * unwraps it, does per-action work such as click tracking and cancelling screening notifications,
 * and then starts the target if an activity resolves it. Wrappers should come from these factories
 * so that the action and extra match what onReceive checks.
 */
package com.zennezo.utils.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.aj;

import com.zennezo.notification.NotificationHelper;
import com.zennezo.tracking.AnalyticsTracker;

/**
 * Intent receiver that responds to clicks from notifications and sends some intent.
 */
public class NotificationActionReceiver extends BroadcastReceiver {
    private static final String SHARE_WEEKLY_NOTIFICATION =
            "com.zennezo.SHARE_WEEKLY_NOTIFICATION";
    private static final String SHARE_SCREENING_NOTIFICATION =
            "com.zennezo.SHARE_SCREENING_NOTIFICATION";
    private static final String CALENDAR_TESTS_SCREENING_NOTIFICATION =
            "com.zennezo.CALENDAR_TESTS_SCREENING_NOTIFICATION";

    /**
     * Key under which each factory stores the wrapped target intent; onReceive reads it back with
     * the same key, so both sides must agree.
     */
    private static final String EXTRA_INTENT = "com.zennezo.extra.INTENT";

    /**
     * Returns a broadcast intent marking a weekly notification click, carrying the caller's intent
     * as the extra for onReceive to start later.
     */
    public static Intent weeklyNotificationIntent(Intent intent) {
        return newActionIntent(SHARE_WEEKLY_NOTIFICATION, intent);
    }

    public static Intent screeningNotificationIntent(Intent intent) {
        return newActionIntent(SHARE_SCREENING_NOTIFICATION, intent);
    }

    /**
     * Builds the same shape as newActionIntent, just written inline.
     */
    public static Intent calendarTestsScreeningIntent(Intent intent) {
        return new Intent(CALENDAR_TESTS_SCREENING_NOTIFICATION)
                .putExtra(EXTRA_INTENT, intent);
    }

    private static Intent newActionIntent(String action, Intent intent) {
        return new Intent(action).putExtra(EXTRA_INTENT, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Intent extraIntent = intent.getParcelableExtra(EXTRA_INTENT);
            // Any other action, or a wrapper without the extra, goes to the else branch, so
            // nothing is tracked or started.
            boolean hasSupportedAction = (SHARE_WEEKLY_NOTIFICATION.equals(action) ||
                    SHARE_SCREENING_NOTIFICATION.equals(action) ||
                    CALENDAR_TESTS_SCREENING_NOTIFICATION.equals(action));
            if (hasSupportedAction && extraIntent != null) {
                // The action is non-null here because hasSupportedAction required an equals match,
                // so the String switch cannot throw.
                switch (action) {
                    case SHARE_WEEKLY_NOTIFICATION: {
                        aj.a(context).a("NewPregnancyWeek");
                        AnalyticsTracker.getInstance(context).trackNotificationClick("Weekly", null);
                        break;
                    }
                    case SHARE_SCREENING_NOTIFICATION: {
                        NotificationHelper.cancelScreeningNotifications(context);
                        AnalyticsTracker.getInstance(context).trackNotificationClick(
                                "Pregnancy testing - summary", null);
                        break;
                    }
                    case CALENDAR_TESTS_SCREENING_NOTIFICATION: {
                        NotificationHelper.cancelScreeningNotifications(context);
                        // The label comes from the target intent's "title" extra; when that extra
                        // is absent, the click is tracked with a null label.
                        String label = extraIntent != null && extraIntent.hasExtra("title") ?
                                extraIntent.getStringExtra("title") : null;
                        AnalyticsTracker.getInstance(context).trackCalendarNotificationClick(label);
                        break;
                    }
                }
                // A null result means no activity handles the target, so startActivity is skipped
                // rather than throwing ActivityNotFoundException; the tracking above has already
                // run.
                if (extraIntent.resolveActivity(context.getPackageManager()) != null) {
                    // NEW_TASK is needed because a receiver's context is not an activity.
                    extraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    context.startActivity(extraIntent);
                    // Collapse the notification shade after the click
                    context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                }
            } else {
                // Unsupported action or missing target intent; the message is built but not used
                new StringBuilder("Error: action=").append(action)
                        .append(", extraIntent=").append(extraIntent);
            }
        }
    }
}
