/*
 * Builds and posts the notification for a new pregnancy week, as a parcelable service command that
 * carries only the week number. run checks that an account exists, loads the first video row for
 * the week and the baby-size string, then hands them to notifyPregnancyNewWeek. That method reads
 * the weekly preference and the week's title and text resources and assembles the notification.
 * The tap action opens the week screen, and a watch-video action and big-picture image are added
 * only when a video row was found, while a share action is always added. The week number is the
 * only state written to and read from the parcel.
 */
package com.zennezo.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.aj;
import android.support.v4.content.ContentResolverCompat;
import android.util.Pair;

import com.zennezo.auth.AccountStoreProvider;
import com.zennezo.content.ContentContract;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.links.AppLinks;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.Status;
import com.zennezo.utils.BitmapLoader;
import com.zennezo.utils.ContentUrls;
import com.zennezo.utils.DateTimeHelper;
import com.zennezo.utils.DayCalculator;
import com.zennezo.utils.mappers.VideoEntryCursorMapper;
import com.zennezo.utils.share.NotificationActionReceiver;
import com.zennezo.utils.share.ShareIntentBuilder;
import com.qualalia.view.R;

/* package */ class NotifyPregnancyNewWeekCommand extends ServiceCommand {

    /**
     * Week whose texts, video and share message are shown; it fills the resource name patterns and
     * the deep-link path segment.
     */
    private int weekNumber;

    public static final Parcelable.Creator<NotifyPregnancyNewWeekCommand> CREATOR
            = new Parcelable.Creator<NotifyPregnancyNewWeekCommand>() {
        @Override
        public NotifyPregnancyNewWeekCommand createFromParcel(Parcel in) {
            // Reads back the single int written by writeToParcel.
            return new NotifyPregnancyNewWeekCommand(in.readInt());
        }

        @Override
        public NotifyPregnancyNewWeekCommand[] newArray(int size) {
            return new NotifyPregnancyNewWeekCommand[size];
        }
    };

    NotifyPregnancyNewWeekCommand(int weekNumber) {
        super();
        this.weekNumber = weekNumber;
    }

    @Override
    public Bundle run() {
        Bundle result = new Bundle(1);

        Context context = getContext();

        // Without an account nothing is shown and the result carries an error status.
        if (AccountStoreProvider.getInstance(context).hasAccount()) {
            // May be null when no video row exists for the week; the notification is then built
            // without its video parts.
            PregnancyFeed.VideoEntry vEntry = loadVideoEntry(weekNumber);
            // The baby-size resource is looked up by a name pattern filled with the week number; a
            // non-positive id ends the run with an error status before any notification is built.
            int sizeId = ContentUrls.getResId(context, "preg_baby_size_%d", weekNumber);
            if (sizeId <= 0) {
                Status.ERROR.setStatus(result, 500);
                return result;
            }
            String size = context.getString(sizeId);

            notifyPregnancyNewWeek(context, weekNumber, vEntry, size);
            // Success is reported even when notifyPregnancyNewWeek returns early because the
            // preference is 0 or the title or text resource is missing.
            Status.SUCCESS.setStatus(result, 200);
        } else {
            Status.ERROR.setStatus(result, 500);
        }
        return result;
    }

    /**
     * Queries the videos provider with the selection built for the week, ordered by week
     * ascending, and maps only the first row; a null cursor or an empty result gives null. The
     * cursor is closed in the finally block whether or not mapping throws.
     */
    private PregnancyFeed.VideoEntry loadVideoEntry(int weekNumber) {
        PregnancyFeed.VideoEntry vEntry = null;
        ContentResolver cr = getContext().getContentResolver();
        Pair<String, String[]> cursorSelection = VideoEntryCursorMapper.selectionForWeek(weekNumber);
        Cursor cursor = ContentResolverCompat.query(cr, ContentContract.Videos.CONTENT_URI,
                VideoEntryCursorMapper.PROJECTION,
                cursorSelection.first, cursorSelection.second,
                "week ASC", null
        );
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    DateTimeHelper dateTime = new DateTimeHelper(System.currentTimeMillis());
                    VideoEntryCursorMapper vcm = new VideoEntryCursorMapper(cursor, dateTime);
                    vEntry = (PregnancyFeed.VideoEntry) vcm.read(cursor);
                    DayCalculator dc = new DayCalculator();
                    // The date read from the row is not kept; it is replaced with a value computed
                    // from the current time.
                    vEntry.dateMillis = dc.calculate(System.currentTimeMillis());
                }
            } finally {
                cursor.close();
            }
        }
        return vEntry;
    }

    /**
     * Returns without posting when the preference is 0 or when either the week's title or text
     * resource id is non-positive; otherwise posts one notification.
     */
    private void notifyPregnancyNewWeek(Context context, int week, PregnancyFeed.VideoEntry vEntry, String size) {
        // 0 means weekly notifications are turned off
        int status = PreferenceManager.getDefaultSharedPreferences(context).getInt("pwknot_status", -1);
        // An unset preference reads as -1, so only an explicitly stored 0 suppresses the
        // notification.
        if (status == 0) {
            return;
        }
        Resources res = context.getResources();
        int titleId = ContentUrls.getResId(context, "notif_weekly_title_%d", week);
        int textId = ContentUrls.getResId(context, "notif_weekly_%d", week);

        if (titleId <= 0 || textId <= 0) {
            return;
        }

        String title = res.getString(titleId);
        String text = res.getString(textId);
        // The ticker joins title and text through a format string resource.
        String ticker = res.getString(R.string.notif_simple_ticker_fmt, title, text);

        // Setting the package keeps the deep link inside this app; the extras tag the launch as
        // coming from this weekly notification.
        Intent contentIntent = new Intent(Intent.ACTION_VIEW);
		contentIntent.setPackage(context.getPackageName());
        contentIntent.setData(Uri.withAppendedPath(AppLinks.WEEK_URI, String.valueOf(week)));
        contentIntent.putExtra(AppLinks.EXTRA_SOURCE, "Notification");
        contentIntent.putExtra(AppLinks.EXTRA_SOURCE_DETAIL, "NewPregnancyWeek");

        NotificationCompat.Builder b = new NotificationCompat.Builder(context)
                .b(status)
                .a(R.drawable.ic_stat_notifications_logo)
                .a(title)
                .b(text);
        b.j = Notification.PRIORITY_DEFAULT;
        b = b.d(ticker);
        // Request code 106 differs from the video (107) and share (108) PendingIntents;
        // FLAG_UPDATE_CURRENT means a matching PendingIntent for the same week has its extras
        // replaced instead of a new one being created.
        b.d = PendingIntent.getActivity(
                context,
                106,
                contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The watch-video action and big picture appear only when loadVideoEntry found a row.
        if (vEntry != null) {
            Intent vIntent = new Intent(Intent.ACTION_VIEW);
			vIntent.setPackage(context.getPackageName());
            vIntent.setData(Uri.withAppendedPath(AppLinks.WEEK_VIDEO_URI, String.valueOf(week)));
            vIntent.putExtra(AppLinks.EXTRA_SOURCE, "Notification");
            vIntent.putExtra(AppLinks.EXTRA_SOURCE_DETAIL, "NewPregnancyWeek");

            PendingIntent pi = PendingIntent.getActivity(
                    context,
                    107,
                    vIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            b.a(R.drawable.ic_stat_notify_playback, context.getString(R.string.notification_watch_video), pi);

            Bitmap largeIcon = BitmapLoader.load(context, vEntry.imageUrl);
            // When the image cannot be loaded the video action stays, but no big-picture style is
            // set.
            if (largeIcon != null) {
                NotificationCompat.BigPictureStyle mbpStyle = new NotificationCompat.BigPictureStyle();
                mbpStyle.a = largeIcon;
                b.a(mbpStyle.a(title).b(text));
            }
        }

        // Share action
        ShareIntentBuilder.Params params = ShareIntentBuilder.newParams();
        // The share message is plain text with the baby-size string formatted in, and its subject
        // is the week title.
        params.mimeType = "text/plain";
        params.subject = title;
        params.text = context.getString(R.string.share_weekly_notification_text_fmt, size);

        ShareIntentBuilder sharedIntent = params.build(0);
        // The share intent is not started directly; it goes out through a broadcast PendingIntent
        // built by NotificationActionReceiver, with request code 108.
        PendingIntent pi = PendingIntent.getBroadcast(context,
                108,
                NotificationActionReceiver.weeklyNotificationIntent(sharedIntent.intent),
                PendingIntent.FLAG_UPDATE_CURRENT);
        b.a(R.drawable.ic_stat_notify_share,
                context.getString(R.string.action_share), pi);

        b.a();
        Notification notification = b.b();

        aj nm = aj.a(context);
        nm.a("NewPregnancyWeek", notification);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the week number is written, matching createFromParcel, which reads one int.
        out.writeInt(weekNumber);
    }
}
