/*
 * Shows one parenting notification, picked by month, week and day, for the signed-in account's
 * child, and posts it at most once per child. As a JobSchedulingCommand it carries its three ints
 * through a Parcel, and its work runs in buildResult, which uses the inherited context.
 * buildResult loads the content row, checks the history provider for the child, builds a
 * notification with a calendar, a community and a share action, sends a tracking broadcast, and
 * then records the entry in the history. It returns a Bundle that says whether the request
 * succeeded.
 */
package app.notification;

import androidx.core.content.ContentResolverCompat;
import app.community.JobSchedulingCommand;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.R;
import com.zennezo.notification.NotificationActionReceiver;
import com.zennezo.notification.content.ParentingNotificationCursorHelper;
import com.zennezo.tracking.TrackingBroadcastReceiver;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.utils.CalendarUtils;

import java.util.Locale;
import java.util.Objects;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.bridge.status.ResultStatus;
import app.build.PendingIntentFlags;
import app.consent.util.IntentActions;
import app.consent.util.SharedHelper;
import app.notifications.NotificationContent;
import app.notifications.ParentingNotificationEntry;
import app.share.ShareContent;
import app.sync2.ParentingNotificationHistory;
import app.sync2.ParentingNotifications;
import app.sync2.ProviderUtils;
import app.tracking4.NotificationTags;
import app.preferences.PreferencesAccess;

/**
 * Request to show parenting notification.
 */
public final class ParentingNotificationRequest extends JobSchedulingCommand {
    /**
     * The three selectors are matched against the month, week and day columns of the content
     * table. They also define equality, the hash and the parcel layout.
     */
    public final int month;
    public final int week;
    public final int day;

    public ParentingNotificationRequest(int month, int week, int day) {
        this.month = month;
        this.week = week;
        this.day = day;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them, so both methods must
     * change together.
     */
    public ParentingNotificationRequest(Parcel source) {
        this.month = source.readInt();
        this.week = source.readInt();
        this.day = source.readInt();
    }

    /**
     * Two requests are equal only when all three selectors match. This lets equal requests be
     * recognised as the same job.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) return false;
        ParentingNotificationRequest that = (ParentingNotificationRequest) o;
        return month == that.month && week == that.week && day == that.day;
    }

    @Override
    public int hashCode() {
        return Objects.hash(month, week, day);
    }

    /**
     * The result has three outcomes. ERROR 500 is written when there is no account. SUCCESS 200 is
     * written once a content row and a child id are found. An empty Bundle comes back when the row
     * is missing or the child id is -1.
     */
    @Override
    public Bundle buildResult() {
        final Bundle out = new Bundle(2);
        Context context = this.context;
        // Extract profile
        AccountProfile ac = AccountUtil.getProfile(context);
        if (ac.hasAccount()) {
            ///////////////////////////////////////////////////////////////////
            // Load notification data
            ContentResolver cr = context.getContentResolver();
            NotificationContent parentingNotification = null;
            // The selection has three arguments, bound in the same order as the placeholders. Sort
            // order and cancellation signal are both null.
            Cursor c = ContentResolverCompat.query(
                    cr,
                    ParentingNotifications.CONTENT_URI,
                    ParentingNotificationCursorHelper.COLUMNS,
                    "month=? AND week=? AND day=?",
                    new String[] {
                            String.valueOf(month),
                            String.valueOf(week),
                            String.valueOf(day)
                    },
                    null, null);
            if (c != null) {
                try {
                    ParentingNotificationCursorHelper helper = new ParentingNotificationCursorHelper(c);
                    // Only the first matching row is used. Any further rows for the same month,
                    // week and day are ignored.
                    if (c.moveToFirst()) {
                        parentingNotification = helper.fromCursor(c);
                    }
                } finally {
                    // The cursor is closed in finally, so it is released even if the helper throws
                    // while reading.
                    c.close();
                }
            }
            if (parentingNotification != null) {
                long childId = ac.getChildLocalId();
                // A child id of -1 means the profile has no local child. In that case nothing is
                // shown and no status is written.
                if (childId != -1L) {
                    ///////////////////////////////////////////////////////////////////
                    // check if notification is posted already
                    String notificationKey = ParentingNotificationHistory.formatPeriodKey(
                            parentingNotification.week,
                            parentingNotification.day,
                            parentingNotification.trimester);
                    Uri checkUri = ParentingNotificationHistory.CONTENT_URI;
                    String checkWhere = "child_id=? AND notification_key=?";
                    String[] checkArgs = {
                            String.valueOf(childId),
                            notificationKey
                    };
                    int rc = ProviderUtils.countRows(cr, checkUri, checkWhere, checkArgs);
                    // A count of zero means this key has not yet been recorded for the child. Any
                    // other count skips posting and recording, but the request still reports
                    // SUCCESS.
                    if (rc == 0) {
                        // show notification, save in the history
                        if (NotificationHelper.areNotificationsEnabled(context)) {
                            // The preference defaults to -1, and a stored 0 suppresses display.
                            // Any other value is passed to setDefaults as the flag mask, and -1
                            // there equals NotificationCompat.DEFAULT_ALL.
                            int pwknotStatus = PreferencesAccess.getPreferences(context).getInt("pwknot_status", -1);
                            if (pwknotStatus != 0) {
                                final Resources res = context.getResources();
                                final String title = parentingNotification.title;
                                final String text = parentingNotification.body;
                                final String ticker = res.getString(R.string.notification_ticker, title, text);

                                // The local month is read from the entry's week field and the
                                // local week from its day field. These locals drive the calendar
                                // mapping and the tracking extras below.
                                final int month = parentingNotification.week;
                                final int week = parentingNotification.day;
                                // notificationKey is reused here for the formatted tag string that
                                // goes into every intent. The history lookup above has already
                                // used the earlier key.
                                notificationKey = String.format(Locale.US, NotificationTags.NOTIFICATION_POSTNATAL_MONTH_WK,
                                        month, week, parentingNotification.footer);

                                Intent viewIntent = SharedHelper.buildViewIntent(
                                        context,
                                        notificationKey,
                                        parentingNotification.imageUrl,
                                        parentingNotification.buttonText,
                                        parentingNotification.contentLink);
                                final String notificationTag = "ParentingNotification";
                                NotificationHelper.putNotificationExtras(viewIntent, null, notificationTag, 0);

                                // With FLAG_UPDATE_CURRENT, a PendingIntent with the same request
                                // code and matching intent replaces its extras. Each intent here
                                // therefore uses its own request code: 8192, 8448, 8704 and 8960.
                                int piFlags = PendingIntentFlags.flagImmutable |
                                        PendingIntent.FLAG_UPDATE_CURRENT;
                                // The notification is posted on the channel with id "ch_0".
                                NotificationCompat.Builder b = new NotificationCompat.Builder(context, "ch_0");
                                b.setCategory("event");
                                b.setDefaults(pwknotStatus);
                                b.setSmallIcon(R.drawable.ic_stat_notify);
                                b.setColor(ContextCompat.getColor(context, R.color.accent));
                                b.setContentTitle(title);
                                b.setContentText(text);
                                b.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                                b.setTicker(ticker);
                                b.setContentIntent(PendingIntent.getActivity(context,
                                        8192,
                                        viewIntent,
                                        piFlags));
                                b.setStyle(new NotificationCompat.BigTextStyle()
                                        .setBigContentTitle(title)
                                        .bigText(text));
                                b.setAutoCancel(true);
                                // I. Parenting, calendar
                                {
                                    // This maps the month and week onto a packed calendar period.
                                    // From the third month on, the month number minus one is used
                                    // as is, and earlier values become a week count. For example,
                                    // month 5 packs (4, 0). Month 1, week 3 gives weeks 3 and
                                    // packs (0, 3). Month 2, week 5 gives 9, which is above 7 and
                                    // packs (2, 0). Month 1, week 0 packs (0, 1). Months outside 1
                                    // to 36 leave the value UNSET.
                                    int pkd = CalendarUtils.UNSET;
                                    int monthCneg1 = month - 1;
                                    if (monthCneg1 >= 0 && monthCneg1 <= 35) {
                                        if (monthCneg1 >= 2) {
                                            pkd = CalendarUtils.pack(monthCneg1, 0);
                                        } else {
                                            int weeks = monthCneg1 * 4 + week;
                                            if (weeks > 7) {
                                                pkd = CalendarUtils.pack(2, 0);
                                            } else if (weeks == 0) {
                                                pkd = CalendarUtils.pack(0, 1);
                                            } else {
                                                pkd = CalendarUtils.pack(0, weeks);
                                            }
                                        }
                                    }
                                    // The calendar action is added only when CalendarUtils accepts
                                    // the packed period. Otherwise the notification has just the
                                    // community and share actions.
                                    if (CalendarUtils.isValidPeriod(pkd)) {
                                        // The period label is parsed as a URI and viewed with an
                                        // intent limited to this app's package, so it resolves
                                        // inside the app.
                                        Uri uri = Uri.parse(CalendarUtils.getPeriodLabel(pkd, context));
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri)
                                                .setPackage(context.getPackageName())
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                        Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                .putExtra(IntentActions.EXTRA_NOTIFICATION_KEY, notificationKey);
                                        NotificationHelper.putNotificationExtras(intent, null, notificationTag, 0);
                                        b.addAction(
                                                new NotificationCompat.Action(0,
                                                        context.getString(R.string.track_this_keep_pregnancy_on_track),
                                                        PendingIntent.getActivity(context,
                                                                8448,
                                                                intent,
                                                                piFlags)));
                                    }
                                }
                                // II. Community
                                {
                                    // Opens StartupActivity with the COMMUNITY page extra.
                                    // NEW_TASK is needed because the intent is started from a
                                    // notification rather than from an activity.
                                    Intent intent = new Intent(context, StartupActivity.class)
                                            .putExtra(MainActivity.OPEN_PAGE_EXTRA, "COMMUNITY")
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                    Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            .putExtra(IntentActions.EXTRA_NOTIFICATION_KEY, notificationKey);
                                    NotificationHelper.putNotificationExtras(intent, null, notificationTag, 0);

                                    b.addAction(
                                            new NotificationCompat.Action(0,
                                                    context.getString(R.string.join_a_conversation),
                                                    PendingIntent.getActivity(context,
                                                            8704,
                                                            intent,
                                                            piFlags)));
                                }
                                // III. Share
                                {
                                    ShareContent shareContent = new ShareContent();
                                    shareContent.mimeType = "text/plain";
                                    shareContent.text = context.getString(R.string.invite_friends_text);

                                    // The share intent carries only the invite text as plain text.
                                    // It is not launched directly: it is nested as an extra in an
                                    // intent for the receiver's wrapper activity.
                                    Intent intent = shareContent.createShareIntent(0)
                                            .putExtra(IntentActions.EXTRA_NOTIFICATION_KEY, notificationKey);
                                    NotificationHelper.putNotificationExtras(intent, null, notificationTag, 0);
                                    // the share intent is started through the receiver's wrapper activity
                                    b.addAction(
                                            new NotificationCompat.Action(0,
                                                    context.getString(R.string.share_content_description),
                                                    PendingIntent.getActivity(context,
                                                            8960,
                                                            new Intent("com.zennezo.CANCEL_NOTIFICATION",
                                                                    null,
                                                                    context,
                                                                    NotificationActionReceiver.WrapperActivity.class)
                                                                    .putExtra("com.zennezo.extra.INTENT", intent)
                                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                                            Intent.FLAG_ACTIVITY_CLEAR_TOP),
                                                            piFlags)));
                                }

                                {
                                    // Track
                                    Bundle args = new Bundle(3);
                                    // The tracking extras use the locals taken from the entry's
                                    // week and day fields, plus its footer as the topic.
                                    args.putInt("com.zennezo.extra.MONTH", month);
                                    args.putInt("com.zennezo.extra.WEEK_OFFSET", week);
                                    args.putString("com.zennezo.extra.TRACKING_TOPIC", parentingNotification.footer);
                                    TrackingBroadcastReceiver.sendBroadcastWithExtras(context,
                                            "com.zennezo.action.NOTIFICATION_PARENTING",
                                            args);
                                }
                                // show
                                NotificationHelper.notify(context, notificationTag, b.build());
                            }
                        }
                        // mark for the history
                        new ParentingNotificationEntry(childId, parentingNotification)
                                .execute(context, null);
                    }
                    // SUCCESS is written whenever a row and a child id were found, whether the
                    // notification was posted now, suppressed, or already in the history.
                    ResultStatus.SUCCESS.writeToBundle(200, out);
                }
            }
        } else {
            // A missing account is the only case that writes ERROR.
            ResultStatus.ERROR.writeToBundle(500, out);
        }
        return out;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: month, then week, then day.
        dest.writeInt(this.month);
        dest.writeInt(this.week);
        dest.writeInt(this.day);
    }

    /**
     * Android uses this creator to rebuild the request from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ParentingNotificationRequest> CREATOR = new Parcelable.Creator<ParentingNotificationRequest>() {
        @Override
        public ParentingNotificationRequest createFromParcel(Parcel parcel) {
            return new ParentingNotificationRequest(parcel);
        }

        @Override
        public ParentingNotificationRequest[] newArray(int size) {
            return new ParentingNotificationRequest[size];
        }
    };

}
