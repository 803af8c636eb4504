package app.tracking4;

/**
 * The source labels and referrer tags that notifications and widgets put on the intents they
 * start. Deep link tracking tells them apart by these values; notification referrers all start
 * with "Notification_".
 */
public final class NotificationTags {
    /** The source of a link opened from a notification. */
    public static final String NOTIFICATION = "Notification";
    /** The category extra of the intents a notification starts. */
    public static final String CATEGORY_NOTIFICATION = "Notification";
    /** Post-registration notification of day %1$d on topic %2$s. */
    public static final String NOTIFICATION_POSTREG_DAY = "Notification_postreg_day_%1$d_%2$s";
    /** Parenting notification of month %1$d, week %2$d, with footer %3$s. */
    public static final String NOTIFICATION_POSTNATAL_MONTH_WK = "Notification_postnatal_month_%1$d_wk_%2$d_%3$s";
    /** Pregnancy recap notification of week %d. */
    public static final String REFERRER_NOTIFICATION_PREGNANCY_RECAP_2_FMT = "Notification_pregnancy_recap_2_week_%d";

    public static final String WIDGET_JOURNAL_SMALL = "Widget_journal_small";
    public static final String WIDGET_JOURNAL_MEDIUM = "Widget_journal_medium";
    public static final String WIDGET_JOURNAL_LARGE = "Widget_journal_large";
    public static final String WIDGET_BRT_SMALL = "Widget_baby_routine_tracker_small";
    public static final String WIDGET_BRT_MEDIUM = "Widget_baby_routine_tracker_medium";

    private NotificationTags() {
    }
}
