package app.tracking4;

import com.zennezo.tracking.TrackingConfig2;

/**
 * The source labels that notifications and home-screen widgets put on the intents they open. A
 * notification's label starts with "Notification_" (the start screens cancel the notification for
 * those); each widget has its own label, which the deep-link screen tells apart.
 */
public final class NotificationTags {

    private NotificationTags() {
    }

    /** A local notification that opens a video. */
    public static final String NOTIFICATION = TrackingConfig2.Value.REFERRER_NOTIFICATION_PREFIX + "local";

    /** The category extra of the intents that a pushed message opens. */
    public static final String CATEGORY_NOTIFICATION = "notification";

    /** Post-registration notification: the day (int), then the tracking topic. */
    public static final String NOTIFICATION_POSTREG_DAY =
            TrackingConfig2.Value.REFERRER_NOTIFICATION_PREFIX + "local_postreg_day_%1$d_%2$s";

    /** Parenting notification: month and week (ints), then the footer. */
    public static final String NOTIFICATION_POSTNATAL_MONTH_WK =
            TrackingConfig2.Value.REFERRER_NOTIFICATION_PARENTING_FMT;

    /** Pregnancy recap notification: the week (int). */
    public static final String REFERRER_NOTIFICATION_PREGNANCY_RECAP_2_FMT =
            TrackingConfig2.Value.REFERRER_NOTIFICATION_PREFIX + "local_pregnancy_recap_wk%d";

    public static final String WIDGET_BRT_SMALL = "Widget_baby_routine_tracker_small";
    public static final String WIDGET_BRT_MEDIUM = "Widget_baby_routine_tracker_medium";
    public static final String WIDGET_JOURNAL_SMALL = "Widget_my_journal_small";
    public static final String WIDGET_JOURNAL_MEDIUM = "Widget_my_journal_medium";
    public static final String WIDGET_JOURNAL_LARGE = "Widget_my_journal_large";
}
