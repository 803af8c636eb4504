/*
 * Static helpers post and cancel notifications while keeping a per-group count in
 * NotificationRegistry, so that a group's summary notification can be removed once its last member
 * is gone. notifyTagged increments the group's counter before posting. cancelNotification
 * decrements it and, when the count reaches zero, cancels the summary, which is expected under the
 * group string as tag with id 0. putNotificationExtras stores group, tag and id on an intent so
 * that cancelFromIntent can later cancel the same notification. The remaining helpers choose a
 * content intent from push extras and read integer query parameters.
 */
package app.notification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import app.consent.util.IntentActions;
import app.navigation.IntentProvider;
import app.navigation.NullIntentProvider;

import com.zennezo.notification.intent.DefaultIntentProvider;
import com.zennezo.notification.intent.UrlIntentProvider;
import com.zennezo.notification.intent.VideoIntentProvider;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class NotificationHelper {

    public static final NotificationRegistry registry = new NotificationRegistry();

    /**
     * Writes the three values cancelFromIntent reads back; requestId must be the id the
     * notification was posted with, since cancellation matches on tag and id together.
     */
    public static void putNotificationExtras(Intent intent,
                                             String group,
                                             String tag,
                                             int requestId) {
        intent.putExtra(IntentActions.EXTRA_GROUP, group);
        intent.putExtra(IntentActions.EXTRA_TAG, tag);
        intent.putExtra(IntentActions.EXTRA_ID, requestId);
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Works on an in-memory count, so a group with no entry (never counted, or already cleared)
     * leaves remainedCount at 0 and its summary is cancelled straight away. Example: two messages
     * posted in one group give a count of 2; the first cancel leaves 1 and keeps the summary, and
     * the second drops to 0, removes the entry and cancels the summary.
     */
    public static void cancelNotification(int requestId,
                                          Context context,
                                          String group,
                                          String tag) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(tag, requestId);
        if (!TextUtils.isEmpty(group)) {
            int remainedCount = 0;
            // Lookup, decrement and removal run under the same lock as notifyTagged's
            // lookup-or-insert.
            synchronized (NotificationRegistry.lock) {
                HashMap<String, AtomicInteger> tagCounts = NotificationRegistry.tagCounts;
                AtomicInteger counter = tagCounts.get(group);
                if (counter != null) {
                    remainedCount = counter.decrementAndGet();
                    // Clamping to 0 and removing the entry means the next notifyTagged for this
                    // group starts a fresh counter at 1.
                    if (remainedCount <= 0) {
                        tagCounts.remove(group);
                        remainedCount = 0;
                    }
                }
            }
            if (remainedCount <= 0) {
                // Summaries are posted through notify with the group as tag and id 0, so this call
                // removes that summary.
                notificationManager.cancel(group, 0);
            }
        }
    }

    /**
     * A missing id extra reads as 0 and missing group or tag extras come back null; a null or
     * empty group skips the count and summary step.
     */
    public static void cancelFromIntent(Context context, Intent intent) {
        String group = intent.getStringExtra(IntentActions.EXTRA_GROUP);
        String tag = intent.getStringExtra(IntentActions.EXTRA_TAG);
        NotificationHelper.cancelNotification(intent.getIntExtra(IntentActions.EXTRA_ID, 0),
                context, group, tag);
    }

    /**
     * A "Video" type takes precedence over a target URL. With neither, fallback chooses between
     * DefaultIntentProvider (the start screen) and NullIntentProvider.
     */
    public static Intent createContentIntent(Context context, Bundle extras, boolean fallback) {
        IntentProvider ciProvider;
        if (extras != null) {
            // An empty target URL counts as absent and falls through to the fallback choice.
            String type = extras.getString("com.zennezo.notification.type");
            if (type != null && type.equals("Video")) {
                ciProvider = new VideoIntentProvider(context, extras);
                return ciProvider.createIntent();
            }
            String targetUrl = extras.getString("com.zennezo.notification.target_url");
            if (!TextUtils.isEmpty(targetUrl)) {
                ciProvider = new UrlIntentProvider(context, targetUrl);
                return ciProvider.createIntent();
            }
        }
        ciProvider = fallback ? new DefaultIntentProvider(context) : NullIntentProvider.NULL_INSTANCE;
        return ciProvider.createIntent();
    }

    public static int parseIntQueryParam(String uri,
                                         String key) {
        int result = -1;
        if (!TextUtils.isEmpty(uri)) {
            String value = Uri.parse(uri).getQueryParameter(key);
            if (!TextUtils.isEmpty(value)) {
                try {
                    result = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    Log.e("CommunityReplyToUserNotification", "Cannot read query param " + key, e);
                    result = -1;
                }
            }
        }
        return result;
    }

    /**
     * Posts with id 0 and no group, so nothing is counted; group summaries are posted this way.
     */
    public static void notify(Context context, String tag, Notification notification) {
        notifyTagged(context, null, tag, 0, notification);
    }

    /**
     * Counts the notification against its group before posting it, and an empty group skips
     * counting. Reposting the same tag and id still increments the count, so each post needs a
     * matching cancel before the summary goes away.
     */
    public static void notifyTagged(Context context, String group, String tag, int requestId, Notification notification) {
        if (!TextUtils.isEmpty(group)) {
            AtomicInteger counter;
            // Only the lookup-or-insert runs under the lock; the increment happens on the
            // AtomicInteger after leaving it.
            synchronized (NotificationRegistry.lock) {
                HashMap<String, AtomicInteger> tagCounts = NotificationRegistry.tagCounts;
                counter = tagCounts.get(group);
                if (counter == null) {
                    counter = new AtomicInteger(0);
                    tagCounts.put(group, counter);
                }
            }
            counter.incrementAndGet();
        }
        NotificationManagerCompat.from(context).notify(tag, requestId, notification);
    }

}
