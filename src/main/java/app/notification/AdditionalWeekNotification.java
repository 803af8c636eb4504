/*
 * Posts the pregnancy additional-day notification as a JobSchedulingCommand. buildResult looks up
 * the config row for this week and day. If both the user's setting and the system allow
 * notifications, it posts the notification with a content tap, a My pregnancy action and a share
 * action, after sending a tracking broadcast. The week and day are the command's whole state. They
 * select the row, form the notification key and tracking extras, and make up equality, hash and
 * parcel form, so equal commands describe the same notification.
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
import com.zennezo.notification.content.PregnancyAdditionalNotificationCursorHelper;
import com.zennezo.tracking.TrackingBroadcastReceiver;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.StartupActivity;

import java.util.Locale;

import app.bridge.status.ResultStatus;
import app.build.PendingIntentFlags;
import app.community.JobSchedulingCommand;
import app.consent.util.IntentActions;
import app.consent.util.SharedHelper;
import app.notifications.NotificationPayload;
import app.preferences.PreferencesAccess;
import app.sync2.PregnancyAdditionalNotifications;

/**
 * Shows the additional notification of a day of a pregnancy week (days 2 to 7), from the day's
 * row of the additional notifications config. Nothing is shown without a row for the day, or when
 * the user turned the weekly notifications off (pwknot_status 0).
 */
public final class AdditionalWeekNotification extends JobSchedulingCommand {
    /**
     * Passed to NotificationHelper both in each intent's extras and when the notification is
     * posted.
     */
    public static final String TAG = "AdditionalPregnancyWeek";

    public final int week;
    public final int day;

    public AdditionalWeekNotification(int week, int day) {
        this.week = week;
        this.day = day;
    }

    /**
     * Reads week, then day, as writeToParcel writes them.
     */
    public AdditionalWeekNotification(Parcel source) {
        this.week = source.readInt();
        this.day = source.readInt();
    }

    @Override
    public Bundle buildResult() {
        // Returned empty, with no status at all, when no row matches the week and day.
        Bundle out = new Bundle(2);
        Context context = this.context;
        NotificationPayload info = null;
        ContentResolver cr = context.getContentResolver();
        // Only the first matching row is read. The cursor is closed in finally even if reading
        // throws, and a null cursor leaves info null.
        Cursor c = cr.query(PregnancyAdditionalNotifications.CONTENT_URI,
                PregnancyAdditionalNotificationCursorHelper.COLUMNS,
                "week=? AND day=?", new String[]{String.valueOf(week), String.valueOf(day)}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    info = new PregnancyAdditionalNotificationCursorHelper(c).fromCursor(c);
                }
            } finally {
                c.close();
            }
        }
        if (info == null) {
            return out;
        }
        // Unset, the preference gives -1, which passes the check and reaches setDefaults as
        // DEFAULT_ALL. 0 turns the notification off, and any other stored value is used as the
        // defaults bitmask.
        int defaults = PreferencesAccess.getPreferences(context).getInt("pwknot_status", -1);
        if (defaults != 0 && NotificationHelper.areNotificationsEnabled(context)) {
            String title = info.title;
            String text = info.body;
            // Example: week 12, day 3 gives "pregwk12_day3". Locale.US keeps the digits ASCII
            // whatever the device locale.
            String notificationKey = String.format(Locale.US, "pregwk%d_day%d", week, day);
            // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's
            // extras rather than keep its old ones.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntentFlags.flagImmutable;

            // The payload's imageUrl holds the content link, buttonText the video id and contentLink the
            // video provider.
            Intent viewIntent = SharedHelper.buildViewIntent(context, notificationKey, info.imageUrl,
                    info.buttonText, info.contentLink);
            NotificationHelper.putNotificationExtras(viewIntent, null, TAG, 0);

            // The request codes 4096, 4352 and 4864 differ, so the content, My pregnancy and share
            // PendingIntents stay separate even where their intents would otherwise match.
            // setAutoCancel removes the notification once its content is tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ch_0")
                    .setCategory(NotificationCompat.CATEGORY_EVENT)
                    .setDefaults(defaults)
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setColor(ContextCompat.getColor(context, R.color.accent))
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(context.getString(R.string.notif_simple_ticker_fmt, title, text))
                    .setContentIntent(PendingIntent.getActivity(context, 4096, viewIntent, flags))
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
            builder.addAction(new NotificationCompat.Action(0,
                    context.getString(R.string.notification_action_my_pregnancy),
                    PendingIntent.getActivity(context, 4352, myPregnancy, flags)));

            // Sharing goes through the receiver's wrapper activity, which cancels this
            // notification and starts the chooser.
            Intent share = Intent.createChooser(new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT,
                            context.getString(R.string.share_weekly_additional_notification_text)), null);
            NotificationHelper.putNotificationExtras(share, null, TAG, 0);
            // The chooser is not itself wrapped in a PendingIntent; it travels inside this intent
            // as an extra, under the action the wrapper activity handles.
            Intent shareAction = new Intent("com.zennezo.CANCEL_NOTIFICATION", null, context,
                    NotificationActionReceiver.WrapperActivity.class)
                    .putExtra("com.zennezo.extra.INTENT", share)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_share_white_24dp,
                    context.getString(R.string.action_share),
                    PendingIntent.getActivity(context, 4864, shareAction, flags)));

            // The tracking broadcast is sent only when the notification is actually posted, just
            // before it, with the week and day as its extras.
            Bundle args = new Bundle(2);
            args.putInt(IntentActions.EXTRA_WEEK, week);
            args.putInt("com.zennezo.extra.DAY_OF_WEEK", day);
            TrackingBroadcastReceiver.sendBroadcastWithExtras(context,
                    "com.zennezo.action.NOTIFICATION_PREGNANCY_ADDITIONAL", args);
            NotificationHelper.notify(context, TAG, builder.build());
        }
        // Reached whether or not a notification was posted, as long as a row was found.
        ResultStatus.SUCCESS.writeToBundle(200, out);
        return out;
    }

    @Override
    public boolean equals(Object o) {
        // Only week and day count. For example, week 12 day 3 hashes to 31*12+3 = 375, so equal
        // commands always hash alike.
        return o instanceof AdditionalWeekNotification
                && ((AdditionalWeekNotification) o).week == week
                && ((AdditionalWeekNotification) o).day == day;
    }

    @Override
    public int hashCode() {
        return 31 * week + day;
    }

    /**
     * Writes week then day; the Parcel constructor reads them back in that same order, so both
     * sides must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(week);
        dest.writeInt(day);
    }

    /**
     * Builds each instance through the Parcel constructor, so read order follows writeToParcel.
     */
    public static final Parcelable.Creator<AdditionalWeekNotification> CREATOR =
            new Parcelable.Creator<AdditionalWeekNotification>() {
                @Override
                public AdditionalWeekNotification createFromParcel(Parcel source) {
                    return new AdditionalWeekNotification(source);
                }

                @Override
                public AdditionalWeekNotification[] newArray(int size) {
                    return new AdditionalWeekNotification[size];
                }
            };
}
