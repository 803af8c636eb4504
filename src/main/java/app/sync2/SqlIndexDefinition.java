/*
 * Lists each table and column set that gets an index; every entry produces its own CREATE INDEX
 * statement through createIndexSql.
 */
package app.sync2;

import android.text.TextUtils;

public enum SqlIndexDefinition {

    USER_S_USER_ID("mUser", "sUserId"),
    USER_S_USER_UID("mUser", "sUserUid"),
    USER_EMAIL("mUser", "Email"),

    CHILD_S_CHILD_ID("mChild", "sProfileMemberId"),
    CHILD_S_CHILD_UID("mChild", "sProfileMemberUid"),
    CHILD_M_USER_ID("mChild", "mUserId"),
    CHILD_IS_ACTIVE("mChild", "IsActive"),

    HISTORY_CREATED_DATE("history", "created_at"),

    TESTS_SCREENING_ARTICLES_URL_PART(
            "ts_articles", "url_part"),
    TESTS_SCREENING_NOTIFICATIONS_NOTIFICATION_DAY(
            "ts_notifications", "notification_day"),

    GROUPS_JOINED_STATE(
            "com_joined_groups", "state"),

    TOPICS_BOOKMARKED_STATE(
            "com_bookmarked_topics", "state"),

    DISCUSSION_LAST_VISITED_POSITION_CREATED_DATE(
            "com_discussion_last_position", "created_at"),

    VIDEO_HISTORY_VIDEO_ID(
            "video_history", "video_id"),
    USERS_IGNORED(
            "com_ignored_users", "state"),

    REPORTED_MESSAGES(
            "com_reported_messages", "user_id"),

    DUE_DATE_GROUPS(
            "com_due_date_groups", "user_id"),

    PREGNANCY_WEEKLY_NOTIFICATIONS_WEEK(
            "pregnancy_weekly_notifications", "week"),

    MEMORY_RECORDS_USER_ID(
            "memory_records", "user_id"),

    MEMORY_RECORDS_CHILD_LOCAL_ID(
            "memory_records", "child_local_id"),

    SURVEY_VIEWS_SURVEY_ID(
            "survey_views", "survey_id"),

    NEWSLETTER_SUBSCRIPTIONS(
            "com_nl_subscriptions", "user_id"),

    TRYING_TO_CONCEIVE_USER_ID(
            "trying_to_conceive", "user_id"),

    PREGNANCY_ADDITIONAL_NOTIFICATIONS_WEEK(
            "pregnancy_additional_notifications", "week"),

    PREGNANCY_ADDITIONAL_NOTIFICATIONS_DAY(
            "pregnancy_additional_notifications", "day"),
    ;

    public final String table;
    /**
     * Filled from the varargs; every entry here passes a single column, but a longer list is
     * accepted.
     */
    public final String[] columns;

    SqlIndexDefinition(String table, String... columns) {
        this.table = table;
        this.columns = columns;
    }

    /**
     * The index name is the table, then "_index_", then the column names joined with no separator,
     * while the column list itself uses commas. USER_S_USER_ID yields CREATE INDEX IF NOT EXISTS
     * mUser_index_sUserId ON mUser (sUserId). IF NOT EXISTS makes a repeated run a no-op, and two
     * entries on one table, such as the week and day entries, get distinct names from their
     * columns.
     */
    public final String createIndexSql() {
        return String.format("CREATE INDEX IF NOT EXISTS %1$s_index_%2$s ON %1$s (%3$s)",
                this.table, TextUtils.join("", this.columns), TextUtils.join(",", this.columns));
    }
}
