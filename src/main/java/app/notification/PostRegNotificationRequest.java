/*
 * Shows one post-registration notification, picked by notification type and day, for the signed-in
 * user, and posts it at most once per user. The type and day travel through a Parcel as a
 * JobSchedulingCommand. buildResult loads the content row, counts history rows for the user, then
 * builds the notification, sends a tracking broadcast and records the entry in the history. Unlike
 * the parenting request, this notification has no action buttons.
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
import com.zennezo.notification.content.PostRegNotificationCursorHelper;
import com.zennezo.tracking.TrackingBroadcastReceiver;

import java.util.Locale;
import java.util.Objects;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.bridge.status.ResultStatus;
import app.build.PendingIntentFlags;
import app.consent.util.SharedHelper;
import app.notifications.PostRegNotificationEntry;
import app.notifications.PostRegNotification;
import app.sync2.PostRegNotificationHistory;
import app.sync2.PostRegNotifications;
import app.sync2.ProviderUtils;
import app.tracking4.NotificationTags;
import app.preferences.PreferencesAccess;

/**
 * Request to show post reg notification.
 */
public final class PostRegNotificationRequest extends JobSchedulingCommand {
    /**
     * Both selectors are matched against the content table's columns. They also define equality,
     * the hash and the parcel layout.
     */
    public final int notificationType;
    public final int day;

    public PostRegNotificationRequest(int notificationType, int day) {
        this.notificationType = notificationType;
        this.day = day;
    }

    /**
     * Reads in the same order that writeToParcel writes: type, then day.
     */
    public PostRegNotificationRequest(Parcel source) {
        this.notificationType = source.readInt();
        this.day = source.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) return false;
        PostRegNotificationRequest that = (PostRegNotificationRequest) o;
        return notificationType == that.notificationType && day == that.day;
    }

    @Override
    public int hashCode() {
        return Objects.hash(notificationType, day);
    }

    /**
     * The result is ERROR 500 without an account and SUCCESS 200 once a row and a user row id
     * exist. It is an empty Bundle when the row is missing or the row id is -1.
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
            PostRegNotification postRegNotification = null;
            Cursor c = ContentResolverCompat.query(
                    cr,
                    PostRegNotifications.CONTENT_URI,
                    PostRegNotificationCursorHelper.COLUMNS,
                    "notification_type=? AND day=?",
                    new String[] {
                            String.valueOf(notificationType),
                            String.valueOf(day)
                    },
                    null, null);
            if (c != null) {
                try {
                    PostRegNotificationCursorHelper helper = new PostRegNotificationCursorHelper(c);
                    // Only the first matching row is read, and the cursor is closed in finally.
                    if (c.moveToFirst()) {
                        postRegNotification = helper.fromCursor(c);
                    }
                } finally {
                    c.close();
                }
            }
            if (postRegNotification != null) {
                long userId = ac.getRowId();
                // A row id of -1 means there is no stored user. Nothing is posted and no status is
                // written.
                if (userId != -1L) {
                    ///////////////////////////////////////////////////////////////////
                    // check if notification is posted already
                    Uri checkUri = PostRegNotificationHistory.CONTENT_URI;
                    String checkWhere = "user_id=? AND notification_key=?";
                    // The history key joins the entry's type and day with the prefixes "n" and
                    // "d". For example, type 2 and day 7 give "n2d7".
                    String key = "n" + postRegNotification.notificationType + "d" + postRegNotification.day;
                    String[] checkArgs = {
                            String.valueOf(userId),
                            key
                    };
                    int rc = ProviderUtils.countRows(cr, checkUri, checkWhere, checkArgs);
                    // A count of zero means this notification is not yet in the history. Otherwise
                    // posting and recording are both skipped, but SUCCESS is still written.
                    if (rc == 0) {
                        // When notifications are disabled, nothing is shown, but the history entry
                        // is still written below.
                        if (NotificationHelper.areNotificationsEnabled(context)) {
                            // The preference defaults to -1, which setDefaults treats as
                            // DEFAULT_ALL. A stored 0 suppresses the notification.
                            int pwknotStatus = PreferencesAccess.getPreferences(context).getInt("pwknot_status", -1);
                            if (pwknotStatus != 0) {
                                final Resources res = context.getResources();
                                final String title = postRegNotification.title;
                                final String text = postRegNotification.body;
                                final String ticker = res.getString(R.string.notification_ticker, title, text);

                                final String notificationKey = String.format(Locale.US, NotificationTags.NOTIFICATION_POSTREG_DAY,
                                        postRegNotification.day, postRegNotification.trackingTopic);

                                // The entry's content link is passed where the parenting request
                                // passes an image URL. The two trailing arguments are null.
                                Intent viewIntent = SharedHelper.buildViewIntent(
                                        context,
                                        notificationKey,
                                        postRegNotification.contentLink,
                                        null,
                                        null);
                                final String notificationTag = "PostRegNotification";
                                NotificationHelper.putNotificationExtras(viewIntent, null, notificationTag, 0);

                                // Request code 9216 is set apart from the parenting request's
                                // codes, so FLAG_UPDATE_CURRENT does not overwrite their
                                // PendingIntents.
                                int piFlags = PendingIntentFlags.flagImmutable |
                                        PendingIntent.FLAG_UPDATE_CURRENT;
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
                                        9216,
                                        viewIntent,
                                        piFlags));
                                b.setStyle(new NotificationCompat.BigTextStyle()
                                        .setBigContentTitle(title)
                                        .bigText(text));
                                b.setAutoCancel(true);
                                // The tracking broadcast sends the entry's day together with its
                                // tracking topic.
                                final int trackTopic = postRegNotification.day;
                                {
                                    // Track
                                    Bundle args = new Bundle(2);
                                    args.putInt("com.zennezo.extra.DAY", trackTopic);
                                    args.putString("com.zennezo.extra.TRACKING_TOPIC", postRegNotification.trackingTopic);
                                    TrackingBroadcastReceiver.sendBroadcastWithExtras(context,
                                            "com.zennezo.action.NOTIFICATION_POST_REG",
                                            args);
                                }
                                // show
                                NotificationHelper.notify(context, notificationTag, b.build());
                            }
                        }
                        // mark for the history
                        new PostRegNotificationEntry(userId, postRegNotification)
                                .execute(context, null);
                    }
                    // SUCCESS is written whether the notification was posted now, suppressed, or
                    // already in the history.
                    ResultStatus.SUCCESS.writeToBundle(200, out);
                }
            }
        } else {
            ResultStatus.ERROR.writeToBundle(500, out);
        }
        return out;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the Parcel constructor.
        dest.writeInt(this.notificationType);
        dest.writeInt(this.day);
    }

    public static final Parcelable.Creator<PostRegNotificationRequest> CREATOR = new Parcelable.Creator<PostRegNotificationRequest>() {
        @Override
        public PostRegNotificationRequest createFromParcel(Parcel parcel) {
            return new PostRegNotificationRequest(parcel);
        }

        @Override
        public PostRegNotificationRequest[] newArray(int size) {
            return new PostRegNotificationRequest[size];
        }
    };
}
