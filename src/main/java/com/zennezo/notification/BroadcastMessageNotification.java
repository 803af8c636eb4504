/*
 * Builds and posts a local notification from string extras in a Bundle: title, body, optional
 * image URL, priority, a sound flag and a channel. A missing title falls back to the app name and
 * an unknown channel to "ch_0"; an image URL switches the style from big text to big picture with
 * that image as large icon. The tap target comes from NotificationUtils.createTargetIntent, and
 * the result is posted through NotificationUtils.notifySummary under a tag built from title and
 * body hashes.
 */
package com.zennezo.notification;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.util.ObjectsCompat;

import com.zennezo.commons.utils.CompatibilityUtils;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

public class BroadcastMessageNotification {

    /**
     * Null or empty input gives PRIORITY_DEFAULT; text that is not an integer is logged and the
     * default kept. Example: "2" gives 2, "high" gives the default.
     */
    public static int parsePriority(String p) {
        int priority = NotificationCompat.PRIORITY_DEFAULT;
        if (!TextUtils.isEmpty(p)) {
            try {
                priority = Integer.parseInt(p);
            } catch (Exception e) {
                Log.e(BroadcastMessageNotification.class.getSimpleName(),
                        "Cannot parse priority: " + p, e);
            }
        }
        return priority;
    }

    /**
     * The priority passed to setPriority is a parsed int, which lint's constant check flags; the
     * annotation suppresses that.
     */
    @SuppressLint("WrongConstant")
    public static void notify(@NonNull Context context,
                              @NonNull Bundle extras) {
        String title = extras.getString("com.zennezo.notification.local.title");
        String body = extras.getString("com.zennezo.notification.local.body");
        String imageUrl = extras.getString("com.zennezo.notification.local.image_url");
        String priority = extras.getString("com.zennezo.notification.local.priority");
        // Any non-empty sound extra enables sound; its value is not otherwise used.
        boolean hasSound = !TextUtils.isEmpty(extras.getString("com.zennezo.notification.local.sound"));
        String channelId = extras.getString("com.zennezo.notification.local.channel");

        // A missing or unregistered channel falls back to "ch_0".
        if (channelId == null || !NotificationUtils.hasChannel(context, channelId)) {
            channelId = "ch_0";
        }

        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }

        // DEFAULT_ALL turns on the default sound, vibration and lights; 0 turns all off.
        int defaults = hasSound ? NotificationCompat.DEFAULT_ALL : 0;

        NotificationCompat.Builder nb = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_stat_notifications_logo)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(body)
                .setDefaults(defaults)
                .setPriority(parsePriority(priority))
                .setColor(UIUtils.getColor(context, R.color.notification_small_icon_color));
        if (TextUtils.isEmpty(imageUrl)) {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle()
                    .setBigContentTitle(title)
                    .bigText(body);
            nb.setStyle(style);
        } else {
            // The same bitmap serves as collapsed large icon and as the expanded picture.
            Bitmap bitmap = UIUtils.getBitmapFromUrl(context, imageUrl);
            nb.setLargeIcon(bitmap);

            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle()
                    .setBigContentTitle(title)
                    .setSummaryText(body)
                    .bigPicture(bitmap)
                    .bigLargeIcon((Bitmap) null);
            nb.setStyle(style);
        }

        Intent intent = NotificationUtils.createTargetIntent(context, extras, true);
        // With no target intent no content intent is set.
        if (intent != null) {
            // FLAG_ONE_SHOT lets the PendingIntent fire once; with a fixed request code, intents
            // that match under Intent.filterEquals share one PendingIntent.
            int flags = PendingIntent.FLAG_ONE_SHOT | CompatibilityUtils.PendingIntent.FLAG_IMMUTABLE;
            nb.setContentIntent(PendingIntent.getActivity(context, 3328, intent, flags));
        }

        NotificationUtils.notifySummary(context,
                buildNotificationTag(title, body), nb.build());
    }

    /**
     * Concatenates a fixed prefix with the hash of title and then of body; a null part hashes to
     * 0, so the same title and body always give the same tag.
     */
    public static String buildNotificationTag(String title, String body) {
        StringBuilder sb = new StringBuilder("com.qualalia.view.BROADCAST_MESSAGE_")
                .append(ObjectsCompat.hashCode(title))
                .append(ObjectsCompat.hashCode(body));
        return sb.toString();
    }
}
