/*
 * Builds and posts the local pregnancy notifications: a weekly one and an additional one for a
 * given week and day. It also provides the content intent that ParentingNotification reuses. Each
 * notify method reads the same default-preferences integer, skips everything when it is 0, and
 * otherwise passes it to setDefaults. Each one builds a content intent and action intents that all
 * carry a tag and id 0, and wraps them in PendingIntents with distinct request codes. It then
 * sends a tracking broadcast and hands the built notification to NotificationUtils.notifySummary
 * under that tag. post checks both the preference and a remote config flag, then decides which
 * background task to submit.
 */
package com.zennezo.notification;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.zennezo.ZenneZoConfig;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.commons.utils.CompatibilityUtils;
import com.zennezo.content.model.PregnancyAdditionalNotification;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.PregnancyWeekNotification;
import com.zennezo.tracking.TrackingBroadcastReceiver;
import com.zennezo.tracking.TrackingConfig2;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.NavigationMenuItem;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.WTEDeepLinkingActivity;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.personalization.BabyTextPersonalizationUtils;
import com.zennezo.utils.share.ShareUtils;
import com.qualalia.view.R;

import java.util.Locale;

public final class PregnancyNotification {

    /**
     * Picks the target in priority order: a non-empty content link wins, then a video id plus
     * provider (both required), and only then the app's launch intent. For example, an empty link
     * with a videoId set but an empty provider falls through to the launch intent. In that last
     * branch the intent is replaced, so the ACTION_VIEW intent and its referrer extra are dropped
     * and the result is whatever PackageManager returns for this package.
     */
    @NonNull
    public static Intent createContentIntent(@NonNull Context context,
                                             @NonNull String referrer,
                                             @Nullable String contentLink,
                                             @Nullable String videoId,
                                             @Nullable String videoProvider) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra(ZenneZoConfig.Intent.EXTRA_REFERRER, referrer);
        // Build intent for notification content
        if (!TextUtils.isEmpty(contentLink)) {
            Uri link = Uri.parse(contentLink);
            intent.setData(link);
            // When the app itself can resolve the link, the intent is pinned to this package and
            // keeps the referrer. Otherwise it stays implicit for any handler of the URI, and the
            // referrer extra is removed.
            if (WTEDeepLinkingActivity.canResolveString(context, link)) {
                intent.setPackage(context.getPackageName());
            } else {
                intent.removeExtra(ZenneZoConfig.Intent.EXTRA_REFERRER);
            }
        } else if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(videoProvider)) {
            // Pinned to this package, so the built video URI is opened inside the app.
            intent.setPackage(context.getPackageName());
            Uri videoUri = ZenneZoConfig.Video.buildRemoteVideoUri(videoProvider, videoId, null, true);
            intent.setData(videoUri);
        } else {
            intent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
        }
        return intent;
    }

    /**
     * Both conditions must hold: the stored preference is not 0 (a missing value counts as on) and
     * the remote config provider reports local pregnancy notifications as enabled. Unlike
     * ParentingNotification.isEnabled, this adds the remote check.
     */
    public static boolean areLocalNotificationsEnabled(@NonNull Context context) {
        int defaults = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("pwknot_status", -1);
        boolean abTestEnabled = RemoteConfigReader.getProvider(context).isPregnancyLocalNotificationsEnabled();
        new StringBuilder().append("Local pregnancy notifications state - ").append(abTestEnabled);
        return defaults != 0 && abTestEnabled;
    }

    /**
     * Posts the additional notification for a week and day under the tag
     * "AdditionalPregnancyWeek". The referrer is formatted from week, then day, with Locale.US.
     * The tap target comes from createContentIntent, so it follows the link, video or launch
     * fallback described there.
     */
    @SuppressLint("WrongConstant")
    public static void notifyNewPregnancyDay(@NonNull Context context,
                                             @NonNull PregnancyAdditionalNotification notification) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int defaults = pref.getInt("pwknot_status", -1);
        if (defaults != 0) {
            Resources resources = context.getResources();
            final int week = notification.getWeek();
            final int day = notification.getDay();
            final String title = notification.getTitle();
            final String text = notification.getBody();
            final String ticker = resources.getString(R.string.notif_simple_ticker_fmt, title, text);
            final String referrer = String.format(Locale.US, TrackingConfig2.Value.REFERRER_NOTIFICATION_PREGNANCY_WEEK_DAY_FMT,
                    week, day);
            // Build intent for notification content
            Intent intent = createContentIntent(
                    context,
                    referrer,
                    notification.getContentLink(),
                    notification.getVideoId(),
                    notification.getVideoProvider());
            NotificationUtils.putNotificationTagAndId(intent, "AdditionalPregnancyWeek", 0);
            // This notification's request codes are 4096, 4352, 4608 and 4864, 256 apart and
            // separate from the weekly (256, 512, 768) and parenting codes. As a result,
            // FLAG_UPDATE_CURRENT only refreshes the PendingIntent of the same action.
            final int flags = PendingIntent.FLAG_UPDATE_CURRENT | CompatibilityUtils.PendingIntent.FLAG_IMMUTABLE;
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ch_0")
                    .setCategory(NotificationCompat.CATEGORY_EVENT)
                    .setDefaults(defaults)
                    .setSmallIcon(R.drawable.ic_stat_notifications_logo)
                    .setColor(UIUtils.getColor(context, R.color.notification_small_icon_color))
                    .setContentTitle(title)
                    .setContentText(text)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setTicker(ticker)
                    .setContentIntent(PendingIntent.getActivity(context,
                            4096, intent,
                            flags))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .setBigContentTitle(title)
                            .bigText(text));
            builder.setAutoCancel(true);
            // Add "My pregnancy".
            {
                // My pregnancy and Community both launch StartupActivity with the page name in
                // EXTRA_OPEN_PAGE. NEW_TASK plus CLEAR_TOP means an existing instance on the stack
                // has the activities above it cleared rather than a new one being stacked.
                Intent myPregnancyIntent = new Intent(context, StartupActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra(MainActivity.EXTRA_OPEN_PAGE, NavigationMenuItem.MY_PREGNANCY.name())
                        .putExtra(ZenneZoConfig.Intent.EXTRA_REFERRER, referrer);
                NotificationUtils.putNotificationTagAndId(myPregnancyIntent, "AdditionalPregnancyWeek", 0);
                builder.addAction(new NotificationCompat.Action(null,
                        context.getString(R.string.notification_action_my_pregnancy),
                        PendingIntent.getActivity(context, 4352,
                                myPregnancyIntent, flags)));
            }
            // Add the "Community" action.
            {
                Intent communityIntent = new Intent(context, StartupActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra(MainActivity.EXTRA_OPEN_PAGE, NavigationMenuItem.COMMUNITY.name())
                        .putExtra(ZenneZoConfig.Intent.EXTRA_REFERRER, referrer);
                NotificationUtils.putNotificationTagAndId(communityIntent, "AdditionalPregnancyWeek", 0);
                builder.addAction(new NotificationCompat.Action(null,
                        context.getString(R.string.notification_action_community),
                        PendingIntent.getActivity(context, 4608,
                                communityIntent, flags)));
            }
            // Add the share action.
            {
                Intent shareIntent = ShareUtils.createWeeklyAdditionalNotificationShareIntent(context).getIntent()
                        .putExtra(ZenneZoConfig.Intent.EXTRA_REFERRER, referrer);
                NotificationUtils.putNotificationTagAndId(shareIntent, "AdditionalPregnancyWeek", 0);
                builder.addAction(new NotificationCompat.Action(null,
                        context.getString(R.string.action_share), NotificationActionReceiver
                        .createCancelableNotificationActionPendingIntent(context,
                                4864,
                                shareIntent, flags)));
            }
            // Sent before posting, with the same week and day that went into the referrer.
            TrackingBroadcastReceiver.sendNotificationPregnancyAdditionalBroadcast(context, week, day);
            NotificationUtils.notifySummary(context, "AdditionalPregnancyWeek", builder.build());
        }
    }

    /**
     * Posts the weekly notification under the tag "NewPregnancyWeek". A tap opens the weekly
     * content URI with the week appended; for example, week 12 gives that base URI plus the
     * segment "12". The video entry is only tested for null, and the watch-video URI is built from
     * week. shareMessage feeds only the share intent, while the displayed body is the possibly
     * personalized text.
     */
    public static void notifyNewPregnancyWeek(@NonNull Context context,
                                              int week,
                                              @NonNull PregnancyWeekNotification notification,
                                              @Nullable PregnancyFeed.VideoEntry video,
                                              @NonNull String shareMessage) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int defaults = pref.getInt("pwknot_status", -1);
        if (defaults != 0) {
            final Resources resources = context.getResources();
            final String title = notification.getTitle();
            final String message;
            // Personalize if baby's gender is known
            {
                final String text = notification.getBody();
                String babyGender = AccountManagerHelper.getAccountInfo(context).getBabyGender();
                // Any value other than "unknown" (case-insensitive) is personalized, including
                // null, because equalsIgnoreCase(null) returns false.
                if (!"unknown".equalsIgnoreCase(babyGender)) {
                    message = BabyTextPersonalizationUtils.personalizeTextGender(text, babyGender).toString();
                } else {
                    message = text;
                }
            }
            final String ticker = resources.getString(R.string.notif_simple_ticker_fmt, title, message);
            // Build intent for tab
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(context.getPackageName());
            intent.setData(Uri.withAppendedPath(
                    ZenneZoConfig.Intent.WTE_APP_URI_WEEKLY_CONTENT,
                    String.valueOf(week)));
            final String referrer = String.format(Locale.US, TrackingConfig2.Value.REFERRER_NOTIFICATION_PREGNANCY_WEEK_FMT,
                    week);
            intent.putExtra(ZenneZoConfig.Intent.EXTRA_REFERRER, referrer);
            NotificationUtils.putNotificationTagAndId(intent, "NewPregnancyWeek", 0);
            final int flags = PendingIntent.FLAG_UPDATE_CURRENT | CompatibilityUtils.PendingIntent.FLAG_IMMUTABLE;
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ch_0")
                    .setCategory(NotificationCompat.CATEGORY_EVENT)
                    .setDefaults(defaults)
                    .setSmallIcon(R.drawable.ic_stat_notifications_logo)
                    .setColor(UIUtils.getColor(context, R.color.notification_small_icon_color))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setTicker(ticker)
                    .setContentIntent(PendingIntent.getActivity(context,
                            256, intent,
                            flags));
            // The image is fetched on the caller's thread before posting. When it comes back null,
            // no style is set, so the notification shows only title and message without the big
            // picture layout.
            final Bitmap image = UIUtils.getBitmapFromUrl(context, notification.getImageUrl());
            if (image != null) {
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle()
                        .bigPicture(image)
                        .setBigContentTitle(title)
                        .setSummaryText(message);
                builder.setStyle(style);
            }
            if (video != null) {
                // Add the "Watch Video" action.
                Intent watchVideoIntent = new Intent(Intent.ACTION_VIEW);
                watchVideoIntent.setPackage(context.getPackageName());
                watchVideoIntent.setData(Uri.withAppendedPath(
                        ZenneZoConfig.Intent.WTE_APP_URI_VIDEOS,
                        String.valueOf(week)));
                watchVideoIntent.putExtra(ZenneZoConfig.Intent.EXTRA_REFERRER, referrer);
                NotificationUtils.putNotificationTagAndId(watchVideoIntent, "NewPregnancyWeek", 0);
                builder.addAction(
                        R.drawable.ic_play_circle_outline_white_24dp,
                        context.getString(R.string.notification_watch_video),
                        PendingIntent.getActivity(context,
                                512,
                                watchVideoIntent,
                                flags));
            }
            // Add the share action.
            {
                // Wrapped by NotificationActionReceiver's weekly share PendingIntent, which also
                // receives title and week.
                Intent shareIntent = ShareUtils.createWeeklyNotificationShareIntent(
                        context, title, shareMessage).getIntent();
                NotificationUtils.putNotificationTagAndId(shareIntent, "NewPregnancyWeek", 0);
                builder.addAction(
                        R.drawable.ic_share_white_24dp,
                        context.getString(R.string.action_share),
                        NotificationActionReceiver
                                .createShareWeeklyNotificationPendingIntent(context,
                                        768,
                                        shareIntent, flags, title, week));
            }
            // Set after the actions; the order of these builder setters does not change the built
            // notification.
            builder.setAutoCancel(true);
            TrackingBroadcastReceiver.sendNotificationPregnancyWeekBroadcast(context, week);
            NotificationUtils.notifySummary(context, "NewPregnancyWeek", builder.build());
        }
    }

    /**
     * When again is greater than 1, the day task is submitted with week and again. Values of 1, 0
     * or below submit the week task with week alone. Nothing is queued when
     * areLocalNotificationsEnabled is false.
     */
    public static void post(@NonNull Context context,
                            int week, int again) {
        if (areLocalNotificationsEnabled(context)) {
            if (again > 1) {
                new PregnancyDayNotificationTask(week, again).submit(context, null);
            } else {
                new PregnancyWeekNotificationTask(week).submit(context, null);
            }
        }
    }

}
