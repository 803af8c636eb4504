// Stand-in for the renamed shared helper c_2 (the image library holds no such class): the static
// shortcuts its callers use, a colour read with a fallback, a fragment result handed to the
// fragment's parent manager, a two-entry map fill and the user's own kick-reminder alarm.
// RequestHolder also names it as a field type.
package com.bumptech.glide;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.Calendar;

import androidx.fragment.app.Fragment;

import app.ads2.Child;
import app.notification.UserNotificationAlarm;
import app.sync2.NotificationAlarmsContract;
import com.zennezo.notification.UserNotificationAlarmCursorHelper;
import extras.DefaultExtrasResolverFactory;

public final class c_2 {

    /**
     * The colour that a text such as "#FF0000" names; a missing, empty or unreadable text gives the
     * fallback.
     */
    public static int b(int fallback, String color) {
        if (TextUtils.isEmpty(color)) {
            return fallback;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Hands the result to the listener that the fragment's parent registered under the key.
     */
    public static void E(Bundle result, Fragment fragment, String requestKey) {
        fragment.getParentFragmentManager().setFragmentResult(requestKey, result);
    }

    /** Puts key1 -> value1 and key2 -> value2 into the map (the GPP sensitive-data fields). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void f(int value1, java.util.HashMap map, String key1, int value2, String key2) {
        map.put(key1, value1);
        map.put(key2, value2);
    }

    /**
     * The user's stored kick-reminder alarm (type 1, the one KickNotificationFragment edits), read
     * as the alarm settings' query loader reads it: the first row of "user_id=? AND type=? ".
     * Null when there is none or the row cannot be read.
     */
    public static UserNotificationAlarm p(Context context, long userId) {
        Cursor cursor = context.getContentResolver().query(NotificationAlarmsContract.CONTENT_URI,
                UserNotificationAlarmCursorHelper.COLUMNS, "user_id=? AND type=? ",
                new String[] {String.valueOf(userId), "1"}, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new UserNotificationAlarmCursorHelper(cursor, DefaultExtrasResolverFactory.INSTANCE)
                    .restoreAlarm(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * When the automatic kick-reminder alarm (type 2) first rings for the pregnancy: the day that
     * week 28 begins (12 weeks before the due date), at 19:00, the kick reminder's default time.
     * The calendar is left at that time.
     */
    public static long q(Child child, Calendar calendar) {
        calendar.setTimeInMillis(child.expectedBirthday - 12 * DateUtils.WEEK_IN_MILLIS);
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
