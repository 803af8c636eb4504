/*
 * Builds and posts the notification of a fired user notification alarm, and hands out the default
 * SharedPreferences. fireAlarm chooses title and body by alarm type, posts nothing when either is
 * empty, builds a notification that opens StartupActivity, and posts it under a tag derived from
 * the type. For a symptoms tip (type 4), it then inserts a row into the symptoms notification
 * history through the content resolver.
 */
package app.preferences;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.qualalia.view.R;
import com.zennezo.ui.StartupActivity;

import app.build.PendingIntentFlags;
import app.notification.NotificationHelper;
import app.notification.UserNotificationAlarm;
import app.sync2.SymptomsNotificationHistory;

/**
 * Access to the app's settings store, and the notification of a user notification alarm that
 * fired.
 */
public final class PreferencesAccess {

    /**
     * The app's default settings (the ones the settings screens write).
     */
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Posts the alarm's notification: kick counting (types 1 and 2), prenatal reminder (3), or
     * the symptoms tip that the alarm carries (4). A symptoms tip is also written to its history,
     * so it is not offered twice the same day.
     */
    public static void fireAlarm(Context context, UserNotificationAlarm alarm) {
        Bundle extras = alarm.extras;
        String title;
        String body;
        // Any type other than 1 to 4 returns here without posting.
        switch (alarm.type) {
            case 1:
            case 2:
                title = context.getString(R.string.kick_reminders);
                body = context.getString(R.string.kick_reminder_text);
                break;
            case 3:
                title = context.getString(R.string.prenatal_reminders);
                body = context.getString(R.string.prenatal_reminder_text);
                break;
            case 4:
                // Type 4 reads its text from the alarm's extras; with no extras both stay null, so
                // the empty check below returns.
                title = extras != null ? extras.getString("n_title") : null;
                body = extras != null ? extras.getString("n_body") : null;
                break;
            default:
                return;
        }
        // A tip missing "n_title" or "n_body" is dropped silently, and no history row is written
        // for it.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(body)) {
            return;
        }
        // The tag depends only on the type, so type 3 always gives "UserNotificationAlarm_3"; it
        // is also put into the open intent's extras.
        String tag = "UserNotificationAlarm_" + alarm.type;
        Intent open = new Intent(context, StartupActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationHelper.putNotificationExtras(open, null, tag, 0);
        // The request code 1024 + type (1028 for type 4) keeps one PendingIntent per type, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ch_0")
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setColor(ContextCompat.getColor(context, R.color.accent))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(body))
                .setContentIntent(PendingIntent.getActivity(context, 1024 + alarm.type, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntentFlags.flagImmutable))
                .setAutoCancel(true);
        NotificationHelper.notify(context, tag, builder.build());
        // The history key is "n" plus the tip's n_id, so id 12 gives "n12", and a missing id gives
        // "n0".
        if (alarm.type == 4) {
            ContentValues values = new ContentValues(3);
            values.put("user_id", alarm.getCreatedAt());
            values.put("notification_key", "n" + (extras != null ? extras.getLong("n_id", 0L) : 0L));
            values.put("date_fired", System.currentTimeMillis());
            context.getContentResolver().insert(SymptomsNotificationHistory.CONTENT_URI, values);
        }
    }
}
