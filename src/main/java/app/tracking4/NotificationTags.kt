package app.tracking4

/**
 * Sources and tracking keys that notifications and home-screen widgets put on the intents they
 * fire, so the screen they open can tell where it was started from. The _FMT and keyed values are
 * format strings.
 */
object NotificationTags {
    const val NOTIFICATION = "notification"
    const val CATEGORY_NOTIFICATION = "notification"

    /** Day after registration, then the tracking topic. */
    const val NOTIFICATION_POSTREG_DAY = "notification_postreg_day_%d_%s"

    /** Month and week of the baby's age, then the tracking footer. */
    const val NOTIFICATION_POSTNATAL_MONTH_WK = "notification_postnatal_month_%d_wk_%d_%s"

    /** Pregnancy week of the recap. */
    const val REFERRER_NOTIFICATION_PREGNANCY_RECAP_2_FMT = "notification_pregnancy_recap_2_week_%d"

    const val WIDGET_JOURNAL_SMALL = "widget_my_journal_small"
    const val WIDGET_JOURNAL_MEDIUM = "widget_my_journal_medium"
    const val WIDGET_JOURNAL_LARGE = "widget_my_journal_large"
    const val WIDGET_BRT_SMALL = "widget_baby_routine_tracker_small"
    const val WIDGET_BRT_MEDIUM = "widget_baby_routine_tracker_medium"
}
