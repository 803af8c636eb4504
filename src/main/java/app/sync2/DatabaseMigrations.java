/*
 * Holds the ordered SQL schema changes for a SQLite database as string arrays, one array per step,
 * and registers each array in the public migrations list under a number. Every array is built when
 * the class initializes. That also runs the createIndexSql calls and reads the DatabaseSchema and
 * MergedViewSchemas constants the arrays embed. The static block wraps each array in an Operation
 * or an UpgradeOperation, then sorts the list with SortComparator, so readers see the list only in
 * its sorted form. Later steps depend on tables, columns and views from earlier ones, so the final
 * list order must keep each step after the steps it relies on.
 */
package app.sync2;

import android.text.TextUtils;

import com.zennezo.utils.SortComparator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Declared abstract with only static members, so it cannot be instantiated itself and all of its
 * state is static.
 */
public abstract class DatabaseMigrations {

    /**
     * SQLite's ALTER TABLE ADD adds one column per statement, which is why each new column gets
     * its own string here and in the later ALTER arrays. Existing mUser rows get NULL in both new
     * columns because no default is given.
     */
    private static final String[] UPGRADE_TO_SDK = {
            "ALTER TABLE mUser ADD FirstName VARCHAR(128);",
            "ALTER TABLE mUser ADD LastName VARCHAR(128);"
    };

    /**
     * Statements run in array order, so the CREATE TABLE statement comes before the index
     * statement listed after it.
     */
    private static final String[] UPGRADE_TO_MY_PREGNANCY = {
            DatabaseSchema.CREATE_HISTORY_TABLE,
            // Add indexes to history table.
            SqlIndexDefinition.HISTORY_CREATED_DATE.createIndexSql()
    };

    /**
     * ts_notifications references ts_articles, so the articles table is created first. UNIQUE
     * (url_part) ON CONFLICT REPLACE means that inserting an article whose url_part already exists
     * deletes the old row and inserts the new one. Unless the insert supplies _id, AUTOINCREMENT
     * gives the replacement row a fresh _id.
     */
    private static final String[] UPGRADE_TO_SECTION_TABLES = {
            // Articles.
            "CREATE TABLE ts_articles (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,description TEXT,content TEXT,image_name TEXT,week_icon TEXT,url_part TEXT NOT NULL,import_hashcode TEXT,UNIQUE (url_part) ON CONFLICT REPLACE)",
            // Add indexes to articles table.
            SqlIndexDefinition.TESTS_SCREENING_ARTICLES_URL_PART.createIndexSql(),

            // Notifications.
            "CREATE TABLE ts_notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, notification_article_id INTEGER NOT NULL,notification_text TEXT,notification_day INTEGER NOT NULL,notification_import_hashcode TEXT,FOREIGN KEY(notification_article_id) REFERENCES ts_articles(_id) ON DELETE CASCADE)",
            SqlIndexDefinition.TESTS_SCREENING_NOTIFICATIONS_NOTIFICATION_DAY.createIndexSql()
    };

    /**
     * Adds headline to ts_articles, so the table from UPGRADE_TO_SECTION_TABLES must already
     * exist. Articles stored before this step get a NULL headline.
     */
    private static final String[] UPGRADE_TO_ARTICLE_HEADLINE = {
            "ALTER TABLE ts_articles ADD headline TEXT;"
    };

    /**
     * Both tables reference mUser(_id) with ON DELETE CASCADE. SQLite performs the cascade only on
     * connections that have foreign key enforcement turned on. BOOLEAN is not a separate SQLite
     * storage class, so is_public and is_pinned hold numeric 1 or 0 and default to 1.
     */
    private static final String[] UPGRADE_TO_COMMUNITY_TABLES = {
            "CREATE TABLE com_joined_groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, guid TEXT NOT NULL, item_type TEXT NOT NULL, title TEXT NOT NULL, description TEXT, link TEXT NOT NULL, is_public BOOLEAN DEFAULT (1), icon_url TEXT, last_post_date DATETIME, messages_count INTEGER, members_count INTEGER, state INTEGER NOT NULL, import_hashcode TEXT, FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE)",
            SqlIndexDefinition.GROUPS_JOINED_STATE.createIndexSql(),

            "CREATE TABLE com_bookmarked_topics (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, guid TEXT NOT NULL, item_type TEXT NOT NULL, group_guid TEXT NOT NULL, title TEXT NOT NULL,group_title TEXT NOT NULL,link TEXT NOT NULL, is_pinned BOOLEAN DEFAULT (1), last_updated_date DATETIME, posts_count INTEGER, author_guid TEXT NOT NULL, author_name TEXT NOT NULL, author_avatar_url TEXT, state INTEGER NOT NULL, import_hashcode TEXT, FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE)",
            SqlIndexDefinition.TOPICS_BOOKMARKED_STATE.createIndexSql()
    };

    /**
     * UPGRADE_TO_DISCUSSION_POSITIONS later alters a table named com_discussion_last_position,
     * which must exist by the time that step runs.
     */
    private static final String[] UPGRADE_TO_DISCUSSION_TABLES = {
            DatabaseSchema.CREATE_DISCUSSION_LAST_POSITION_TABLE,
            SqlIndexDefinition.DISCUSSION_LAST_VISITED_POSITION_CREATED_DATE.createIndexSql()
    };

    /**
     * Existing bookmarked topics get is_archived 0 from the default, so rows present at upgrade
     * time are not NULL in this column.
     */
    private static final String[] UPGRADE_TO_BOOKMARKED_TOPICS_ARCHIVED = {
            "ALTER TABLE com_bookmarked_topics ADD is_archived BOOLEAN DEFAULT (0);"
    };

    /**
     * There is no default, so every bookmarked topic that existed before this step has a NULL uid
     * until something writes one.
     */
    private static final String[] UPGRADE_TO_BOOKMARKED_TOPICS_UID = {
            "ALTER TABLE com_bookmarked_topics ADD uid TEXT;"
    };

    /**
     * UPGRADE_TO_V26 later rebuilds video_history and drops an index whose name it derives from
     * the columns of VIDEO_HISTORY_VIDEO_ID.
     */
    private static final String[] UPGRADE_TO_VIDEO_HISTORY_TABLE = {
            DatabaseSchema.CREATE_VIDEO_HISTORY_TABLE_LEGACY,
            SqlIndexDefinition.VIDEO_HISTORY_VIDEO_ID.createIndexSql()
    };

    /**
     * The concatenation yields the single statement DROP TABLE IF EXISTS df_track. IF EXISTS turns
     * the step into a no-op, rather than an error, when the table was never created.
     */
    private static final String[] UPGRADE_TO_DROP_DF_TRACK = {
            "DROP TABLE IF EXISTS " + "df_track"
    };

    /**
     * Both columns are nullable integers with no default, so rows saved before this step read back
     * NULL for both positions.
     */
    private static final String[] UPGRADE_TO_DISCUSSION_POSITIONS = {
            "ALTER TABLE com_discussion_last_position ADD root_position INTEGER;",
            "ALTER TABLE com_discussion_last_position ADD reply_position INTEGER;"
    };

    /**
     * This table has the same shape as the other com_ tables, with each row tied to a local mUser
     * row. There is no UNIQUE constraint, so the same author_guid can appear more than once for a
     * user.
     */
    private static final String[] UPGRADE_TO_IGNORED_USERS_TABLE = {
            "CREATE TABLE com_ignored_users (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, author_guid TEXT NOT NULL, author_name TEXT NOT NULL, author_avatar_url TEXT, state INTEGER NOT NULL, import_hashcode TEXT, FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE)",
            SqlIndexDefinition.USERS_IGNORED.createIndexSql()
    };

    /**
     * BOOL is stored with numeric affinity. DEFAULT(0) fills 0 into both columns for every mChild
     * row already present.
     */
    private static final String[] UPGRADE_TO_CHILD_FLAGS = {
            "ALTER TABLE mChild ADD IsTryingToGetPregnant BOOL DEFAULT(0);",
            "ALTER TABLE mChild ADD IsFirstTimeParent BOOL DEFAULT(0);"
    };

    /**
     * AddressStatus defaults to -1 for existing rows and for inserts that omit it, while
     * PostalCode and DateCreated start out NULL. SQLite does not enforce the VARCHAR(15) length,
     * so longer strings are still stored.
     */
    private static final String[] UPGRADE_TO_USER_POSTAL_FIELDS = {
            "ALTER TABLE mUser ADD PostalCode  VARCHAR(15);",
            "ALTER TABLE mUser ADD DateCreated DATETIME;",
            "ALTER TABLE mUser ADD AddressStatus INTEGER DEFAULT(-1);"
    };

    /**
     * The view exposes baby_sizes._id as week, and categories reference it through their week
     * column. ON CONFLICT REPLACE on the primary key makes re-inserting a week overwrite it, and
     * UNIQUE (week, ct_type) keeps one category per type per week. The LEFT JOIN keeps weeks that
     * have no categories. A week with none yields one row whose _id and ct_ columns are NULL,
     * while a week with three categories yields three rows.
     */
    private static final String[] UPGRADE_TO_BABY_SIZE_TABLE = {
            "CREATE TABLE baby_sizes (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, weight_imperial TEXT, weight_metric TEXT, length_imperial TEXT, length_metric TEXT)",

            "CREATE TABLE baby_size_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, week INTEGER NOT NULL, ct_type TEXT NOT NULL, ct_name TEXT, ct_prefix TEXT, ct_object TEXT, ct_icon_url TEXT,  FOREIGN KEY(week) REFERENCES baby_sizes(_id) ON DELETE CASCADE,  UNIQUE (week, ct_type) ON CONFLICT REPLACE)",

            "CREATE VIEW IF NOT EXISTS baby_sizes_all AS " +
                    " SELECT " +
                    "baby_size_categories._id AS _id, " +
                    "baby_sizes._id AS week, " +
                    "weight_imperial, " +
                    "weight_metric, " +
                    "length_imperial, " +
                    "length_metric, " +
                    "ct_type, " +
                    "ct_name, " +
                    "ct_prefix, " +
                    "ct_object, " +
                    "ct_icon_url " +
                    "FROM baby_sizes " +
                    "LEFT JOIN baby_size_categories " +
                    "ON baby_sizes._id=baby_size_categories.week"
    };


    /**
     * Adds date_watched to the video_history table created by UPGRADE_TO_VIDEO_HISTORY_TABLE.
     * UPGRADE_TO_V26 copies this column, so this step must run before that rebuild. The
     * weekly_videos drop uses IF EXISTS and does nothing when the table is absent.
     */
    private static final String[] UPGRADE_TO_WEEKLY_VIDEOS = {
            "ALTER TABLE video_history ADD date_watched DATETIME;",
            "DROP TABLE IF EXISTS " + "weekly_videos"
    };

    /**
     * memory_records_merged in UPGRADE_TO_V18 selects mChild.sPregnancyUid and
     * mChild.sProfileMemberUid, so this step must come before that one. The new columns have no
     * default and read NULL on existing rows.
     */
    private static final String[] UPGRADE_TO_VCODES_TABLE = {
            "ALTER TABLE mUser ADD sUserUid TEXT;",
            SqlIndexDefinition.USER_S_USER_UID.createIndexSql(),
            "ALTER TABLE mChild ADD sProfileMemberUid TEXT;",
            "ALTER TABLE mChild ADD sPregnancyUid TEXT;",
            SqlIndexDefinition.CHILD_S_CHILD_UID.createIndexSql(),
            DatabaseSchema.CREATE_VERIFICATION_CODES_TABLE
    };

    /**
     * Four address columns are added, one per ALTER statement, and all are NULL on existing mUser
     * rows.
     */
    private static final String[] UPGRADE_TO_V11 = {
            "ALTER TABLE mUser ADD Address1 TEXT;",
            "ALTER TABLE mUser ADD Address2 TEXT;",
            "ALTER TABLE mUser ADD City TEXT;",
            "ALTER TABLE mUser ADD State TEXT;"
    };

    /**
     * Existing mChild rows get 0 in all three columns from their defaults.
     */
    private static final String[] UPGRADE_TO_V12 = {
            "ALTER TABLE mChild ADD Relationship INTEGER DEFAULT(0);",
            "ALTER TABLE mChild ADD BirthExperience INTEGER DEFAULT(0);",
            "ALTER TABLE mChild ADD IsUserReportedBirth BOOL DEFAULT (0);"
    };

    /**
     * Two tables are dropped with IF EXISTS, so the step also succeeds on databases where they
     * were never created. com_reported_messages has UNIQUE (user_id, message_id) ON CONFLICT
     * REPLACE, so reporting the same message twice for one user leaves a single row holding the
     * later state.
     */
    private static final String[] UPGRADE_TO_V13 = {
            "DROP TABLE IF EXISTS " + "bookmarks",
            "DROP TABLE IF EXISTS " + "doctor_questions_state",
            SqlIndexDefinition.HISTORY_CREATED_DATE.createIndexSql(),
            "CREATE TABLE com_reported_messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, message_id TEXT NOT NULL, state INTEGER NOT NULL,  FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE,  UNIQUE (user_id, message_id) ON CONFLICT REPLACE)",
            SqlIndexDefinition.REPORTED_MESSAGES.createIndexSql()
    };

    /**
     * There is no default, so BirthdateExpected is NULL on every existing mChild row.
     */
    private static final String[] UPGRADE_TO_V14 = {
            "ALTER TABLE mChild ADD BirthdateExpected DATETIME;"
    };

    /**
     * UNIQUE (user_id, due_date) ON CONFLICT REPLACE keeps one row per user and date. However,
     * due_date is nullable and SQLite treats NULLs as distinct in UNIQUE constraints, so several
     * rows with a NULL due_date for one user do not conflict.
     */
    private static final String[] UPGRADE_TO_V15 = {
            "CREATE TABLE com_due_date_groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, due_date  DATETIME, state INTEGER NOT NULL,  FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE,  UNIQUE (user_id, due_date) ON CONFLICT REPLACE)",
            SqlIndexDefinition.DUE_DATE_GROUPS.createIndexSql()
    };

    /**
     * Dropping with IF EXISTS keeps the step from failing when daily_tips is absent.
     */
    private static final String[] UPGRADE_TO_V16 = {
            "DROP TABLE IF EXISTS " + "daily_tips"
    };

    /**
     * UNIQUE (week) ON CONFLICT REPLACE makes an insert for an already stored week replace that
     * row, so the table holds at most one row per week.
     */
    private static final String[] UPGRADE_TO_V17 = {
            "CREATE TABLE pregnancy_weekly_notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, week INTEGER NOT NULL, title TEXT, body TEXT, image_url TEXT, import_hashcode TEXT, UNIQUE (week) ON CONFLICT REPLACE)",
            SqlIndexDefinition.PREGNANCY_WEEKLY_NOTIFICATIONS_WEEK.createIndexSql()
    };

    /**
     * child_local_id is nullable and cascades from mChild. The view is created after the table and
     * reads the mChild uid columns added in UPGRADE_TO_VCODES_TABLE. Its LEFT JOIN keeps records
     * that have no matching child, and those show NULL pregnancy_uid and child_uid.
     */
    private static final String[] UPGRADE_TO_V18 = {
            "CREATE TABLE memory_records (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, memory_uid TEXT, child_local_id INTEGER, time_of_loss DATETIME, memory_name TEXT, date_to_remember DATETIME, is_healing_active BOOL DEFAULT (1), is_memory_enabled BOOL DEFAULT (0), is_user_healing_reported BOOL DEFAULT (0), is_user_memory_reported BOOL DEFAULT (0), date_created DATETIME, date_modified DATETIME, sync_status INTEGER DEFAULT(0), FOREIGN KEY(child_local_id) REFERENCES mChild(_id) ON DELETE CASCADE)",
            SqlIndexDefinition.MEMORY_RECORDS_USER_ID.createIndexSql(),
            SqlIndexDefinition.MEMORY_RECORDS_CHILD_LOCAL_ID.createIndexSql(),
            "CREATE VIEW memory_records_merged AS SELECT memory_records._id AS _id, user_id, memory_uid, child_local_id, mChild.sPregnancyUid AS pregnancy_uid, mChild.sProfileMemberUid AS child_uid, time_of_loss, memory_name, date_to_remember, is_healing_active, is_memory_enabled, is_user_healing_reported, is_user_memory_reported, date_created, date_modified, sync_status FROM memory_records LEFT JOIN mChild ON memory_records.child_local_id=mChild._id"
    };


    /**
     * survey_views has no primary key or UNIQUE constraint, so each insert adds a row even for a
     * survey already recorded for that user.
     */
    private static final String[] UPGRADE_TO_V19 = {
            "CREATE TABLE survey_views (user_id INTEGER NOT NULL, survey_id TEXT NOT NULL, date_viewed DATETIME, FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE)",
            SqlIndexDefinition.SURVEY_VIEWS_SURVEY_ID.createIndexSql()
    };

    /**
     * UNIQUE (user_id, nl_uid) ON CONFLICT REPLACE leaves one row per user and nl_uid, with the
     * latest insert winning.
     */
    private static final String[] UPGRADE_TO_V20 = {
            "CREATE TABLE com_nl_subscriptions (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, nl_uid TEXT NOT NULL, state INTEGER NOT NULL,  FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE,  UNIQUE (user_id, nl_uid) ON CONFLICT REPLACE)",
            SqlIndexDefinition.NEWSLETTER_SUBSCRIPTIONS.createIndexSql()
    };

    /**
     * When an insert omits them, is_active defaults to 1 and conception_type and sync_status
     * default to 0.
     */
    private static final String[] UPGRADE_TO_V21 = {
            "CREATE TABLE trying_to_conceive (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, date_start DATETIME, is_active BOOL DEFAULT (1), conception_type INTEGER DEFAULT(0), sync_status INTEGER DEFAULT(0), FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE)",
            SqlIndexDefinition.TRYING_TO_CONCEIVE_USER_ID.createIndexSql()
    };

    /**
     * Rows can share a week or a day but not both. UNIQUE (week, day) ON CONFLICT REPLACE swaps in
     * the newer row, so a second insert for week 12, day 3 replaces the first.
     */
    private static final String[] UPGRADE_TO_V22 = {
            "CREATE TABLE pregnancy_additional_notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, week INTEGER NOT NULL, day INTEGER NOT NULL, title TEXT, body TEXT, content_link TEXT, video_id TEXT, video_provider TEXT, import_hashcode TEXT,  UNIQUE (week, day) ON CONFLICT REPLACE)",
            SqlIndexDefinition.PREGNANCY_ADDITIONAL_NOTIFICATIONS_WEEK.createIndexSql(),
            SqlIndexDefinition.PREGNANCY_ADDITIONAL_NOTIFICATIONS_DAY.createIndexSql()
    };

    /**
     * The two tables use opposite conflict rules. A repeated (month, week, day) notification
     * replaces the old one. A repeated (child_id, notification_key) history row is ignored, so the
     * first date_fired recorded for a child and key stays. History rows reference mChild and
     * cascade with it.
     */
    private static final String[] UPGRADE_TO_V23 = {
            "CREATE TABLE parenting_notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, month INTEGER NOT NULL, week INTEGER NOT NULL, day INTEGER NOT NULL, title TEXT, body TEXT, content_link TEXT, video_id TEXT, video_provider TEXT, tracking_topic TEXT, import_hashcode TEXT,  UNIQUE (month, week, day) ON CONFLICT REPLACE)",
            "CREATE TABLE parenting_notification_history (child_id INTEGER NOT NULL, notification_key TEXT NOT NULL, date_fired DATETIME, FOREIGN KEY(child_id) REFERENCES mChild(_id) ON DELETE CASCADE, UNIQUE (child_id, notification_key) ON CONFLICT IGNORE)"
    };

    /**
     * The merged view statement runs after the three table statements, so any of those tables it
     * selects from already exists when it is created.
     */
    private static final String[] UPGRADE_TO_V24 = {
            DatabaseSchema.CREATE_FEEDING_ACTIVITY_TABLE,
            DatabaseSchema.CREATE_FEEDING_METRICS_TABLE,
            DatabaseSchema.CREATE_FEEDING_EVENTS_TABLE,
            MergedViewSchemas.FEEDING_MERGED_VIEW
    };

    /**
     * SQLite cannot add a column to a view, so baby_sizes_all is dropped and recreated to expose
     * ct_reg_prefix. The DROP has no IF EXISTS and fails if the view is missing, so
     * UPGRADE_TO_BABY_SIZE_TABLE must have run first. ct_reg_prefix is added before the view is
     * rebuilt because the new SELECT names it.
     */
    private static final String[] UPGRADE_TO_V25 = {
            "ALTER TABLE com_bookmarked_topics ADD author_role INTEGER DEFAULT(0);",
            "ALTER TABLE baby_size_categories ADD ct_reg_prefix TEXT;",
            "DROP VIEW baby_sizes_all;",
            "CREATE VIEW IF NOT EXISTS baby_sizes_all AS " +
                    " SELECT " +
                    "baby_size_categories._id AS _id, " +
                    "baby_sizes._id AS week, " +
                    "weight_imperial, " +
                    "weight_metric, " +
                    "length_imperial, " +
                    "length_metric, " +
                    "ct_type, " +
                    "ct_name, " +
                    "ct_prefix, " +
                    "ct_reg_prefix, " +
                    "ct_object, " +
                    "ct_icon_url " +
                    "FROM baby_sizes " +
                    "LEFT JOIN baby_size_categories " +
                    "ON baby_sizes._id=baby_size_categories.week"

    };

    /**
     * Rebuilds video_history with a provider column. The index is dropped first because SQLite
     * keeps an index attached to its table across RENAME, so it would otherwise stay on
     * video_history_old under its old name until that table is dropped. The index name is the
     * table name, then _index_, then the column names joined with no separator; for a single
     * column c that gives video_history_index_c. The copy writes each old row's rowid into _id and
     * gives every copied row the same fixed video_provider. The old table is then dropped.
     */
    private static final String[] UPGRADE_TO_V26 = {
            String.format("DROP INDEX IF EXISTS %1$s_index_%2$s",
                    "video_history",
                    TextUtils.join("", SqlIndexDefinition.VIDEO_HISTORY_VIDEO_ID.columns)
            ),
            "ALTER TABLE video_history RENAME TO video_history_old",
            DatabaseSchema.CREATE_VIDEO_HISTORY_TABLE_WITH_PROVIDER,
            "INSERT INTO video_history " +
                    "(" +
                    "_id, " +
                    "user_id, " +
                    "video_id, " +
                    "video_provider, " +
                    "date_watched) " +
                    "SELECT rowid AS _id, " +
                    "user_id, " +
                    "video_id, " +
                    "\"ign\" AS video_provider, " +
                    "date_watched " +
                    "FROM video_history_old",
            "DROP TABLE IF EXISTS " + "video_history_old"
    };

    /**
     * ct_sponsored defaults to 0 for existing categories. The view now also joins sponsors on
     * ct_type. Because UNIQUE (cts_type) ON CONFLICT REPLACE allows one sponsor per type, this
     * join adds at most one match per category and does not multiply rows. Categories without a
     * sponsor show NULL cts_ columns.
     */
    private static final String[] UPGRADE_TO_V27 = {
            "ALTER TABLE baby_size_categories ADD ct_order INTEGER;",
            "ALTER TABLE baby_size_categories ADD ct_sponsored BOOL DEFAULT (0);",
            "CREATE TABLE baby_size_category_sponsors (_id INTEGER PRIMARY KEY AUTOINCREMENT, cts_type TEXT NOT NULL, cts_name TEXT NOT NULL, cts_attr_text TEXT, cts_logo_url TEXT, cts_enabled BOOL DEFAULT (1),  UNIQUE (cts_type) ON CONFLICT REPLACE)",
            "DROP VIEW baby_sizes_all;",
            "CREATE VIEW IF NOT EXISTS baby_sizes_all AS " +
                    " SELECT " +
                    "baby_size_categories._id AS _id, " +
                    "baby_sizes._id AS week, " +
                    "weight_imperial, " +
                    "weight_metric, " +
                    "length_imperial, " +
                    "length_metric, " +
                    "ct_type, " +
                    "ct_name, " +
                    "ct_prefix, " +
                    "ct_reg_prefix, " +
                    "ct_object, " +
                    "ct_icon_url, " +
                    "ct_order, " +
                    "ct_sponsored, " +
                    "cts_name, " +
                    "cts_attr_text, " +
                    "cts_logo_url, " +
                    "cts_enabled " +
                    "FROM baby_sizes " +
                    "LEFT JOIN baby_size_categories " +
                    "ON baby_sizes._id=baby_size_categories.week " +
                    " LEFT JOIN baby_size_category_sponsors " +
                    "ON baby_size_categories.ct_type=baby_size_category_sponsors.cts_type"
    };

    /**
     * UNIQUE (type, ref_id) ON CONFLICT REPLACE keeps the latest snapshot per type and ref_id.
     * However, ref_id may be NULL, and NULLs never collide in SQLite unique checks, so rows with a
     * NULL ref_id accumulate.
     */
    private static final String[] UPGRADE_TO_V28 = {
            "CREATE TABLE consent_snapshots (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL, ref_id INTEGER, snapshot TEXT, timestamp DATETIME,  UNIQUE (type, ref_id) ON CONFLICT REPLACE)"
    };

    /**
     * The table has no _id column. UNIQUE (article_id, user_id) ON CONFLICT REPLACE means a second
     * vote by the same user on an article replaces the first.
     */
    private static final String[] UPGRADE_TO_V29 = {
            "CREATE TABLE article_feedback (user_id INTEGER NOT NULL, article_id TEXT NOT NULL, vote_result INTEGER NOT NULL, date_feedback_voted DATETIME, FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE, UNIQUE (article_id,user_id) ON CONFLICT REPLACE)"
    };

    /**
     * The four ct_ measurement columns are added before the view is rebuilt, because the new
     * SELECT names them. The drop-and-recreate repeats the pattern of UPGRADE_TO_V27 and extends
     * its column list with the new columns.
     */
    private static final String[] UPGRADE_TO_V30 = {
            "ALTER TABLE baby_size_categories ADD ct_weight_imperial TEXT;",
            "ALTER TABLE baby_size_categories ADD ct_weight_metric TEXT;",
            "ALTER TABLE baby_size_categories ADD ct_length_imperial TEXT;",
            "ALTER TABLE baby_size_categories ADD ct_length_metric TEXT;",
            "DROP VIEW baby_sizes_all;",
            "CREATE VIEW IF NOT EXISTS baby_sizes_all AS " +
                    " SELECT " +
                    "baby_size_categories._id AS _id, " +
                    "baby_sizes._id AS week, " +
                    "weight_imperial, " +
                    "weight_metric, " +
                    "length_imperial, " +
                    "length_metric, " +
                    "ct_type, " +
                    "ct_name, " +
                    "ct_prefix, " +
                    "ct_reg_prefix, " +
                    "ct_object, " +
                    "ct_icon_url, " +
                    "ct_order, " +
                    "ct_sponsored, " +
                    "ct_weight_imperial, " +
                    "ct_weight_metric, " +
                    "ct_length_imperial, " +
                    "ct_length_metric, " +
                    "cts_name, " +
                    "cts_attr_text, " +
                    "cts_logo_url, " +
                    "cts_enabled " +
                    "FROM baby_sizes " +
                    "LEFT JOIN baby_size_categories " +
                    "ON baby_sizes._id=baby_size_categories.week " +
                    " LEFT JOIN baby_size_category_sponsors " +
                    "ON baby_size_categories.ct_type=baby_size_category_sponsors.cts_type"
    };

    /**
     * Every mChild row present at upgrade time gets ChildrenCount 1.
     */
    private static final String[] UPGRADE_TO_V31 = {
            "ALTER TABLE mChild ADD ChildrenCount INTEGER DEFAULT (1);"
    };

    /**
     * Follows the same order as UPGRADE_TO_V24: the three table statements first, then the merged
     * view.
     */
    private static final String[] UPGRADE_TO_V32 = {
            DatabaseSchema.CREATE_JOURNAL_ACTIVITY_TABLE,
            DatabaseSchema.CREATE_JOURNAL_METRICS_TABLE,
            DatabaseSchema.CREATE_JOURNAL_EVENTS_TABLE,
            MergedViewSchemas.JOURNAL_MERGED_VIEW
    };

    /**
     * content_link starts as NULL for weekly notifications stored before this step.
     */
    private static final String[] UPGRADE_TO_V33 = {
            "ALTER TABLE pregnancy_weekly_notifications ADD content_link TEXT;"
    };

    /**
     * Long.MIN_VALUE is concatenated in as its decimal text, -9223372036854775808, which is the
     * smallest 64-bit integer SQLite can store. Existing categories take that value as
     * ct_sunset_date, and ct_enabled defaults to 1. Both columns are added before the view is
     * rebuilt with them.
     */
    private static final String[] UPGRADE_TO_V34 = {
            "ALTER TABLE baby_size_categories ADD ct_enabled BOOL DEFAULT (1);",
            "ALTER TABLE baby_size_categories ADD ct_sunset_date DATETIME DEFAULT(" + Long.MIN_VALUE + ");",
            "DROP VIEW baby_sizes_all;",
            "CREATE VIEW IF NOT EXISTS baby_sizes_all AS " +
                    " SELECT " +
                    "baby_size_categories._id AS _id, " +
                    "baby_sizes._id AS week, " +
                    "weight_imperial, " +
                    "weight_metric, " +
                    "length_imperial, " +
                    "length_metric, " +
                    "ct_type, " +
                    "ct_name, " +
                    "ct_prefix, " +
                    "ct_reg_prefix, " +
                    "ct_object, " +
                    "ct_icon_url, " +
                    "ct_order, " +
                    "ct_sponsored, " +
                    "ct_weight_imperial, " +
                    "ct_weight_metric, " +
                    "ct_length_imperial, " +
                    "ct_length_metric, " +
                    "ct_enabled, " +
                    "ct_sunset_date, " +
                    "cts_name, " +
                    "cts_attr_text, " +
                    "cts_logo_url, " +
                    "cts_enabled " +
                    "FROM baby_sizes " +
                    "LEFT JOIN baby_size_categories " +
                    "ON baby_sizes._id=baby_size_categories.week " +
                    " LEFT JOIN baby_size_category_sponsors " +
                    "ON baby_size_categories.ct_type=baby_size_category_sponsors.cts_type"
    };

    /**
     * Existing mUser rows read NULL for StateOfResidence.
     */
    private static final String[] UPGRADE_TO_V35 = {
            "ALTER TABLE mUser ADD StateOfResidence TEXT;"
    };

    /**
     * trigger_at_timestamp and original_timezone_id are NOT NULL with no default, so every insert
     * must supply both. is_enabled defaults to 1.
     */
    private static final String[] UPGRADE_TO_V36 = {
            "CREATE TABLE user_notification_alarms (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, type INTEGER NOT NULL, mode INTEGER NOT NULL, trigger_at_timestamp DATETIME NOT NULL, original_timezone_id TEXT NOT NULL, allowed_week_days_flags INTEGER, repeat_interval_ms INTEGER, notification_fired_date DATETIME, is_enabled BOOL DEFAULT (1), notification_extras_json TEXT )"
    };

    /**
     * The history table has no UNIQUE constraint, unlike the parenting and post_reg history
     * tables, so the same notification_key can be recorded several times for one user.
     */
    private static final String[] UPGRADE_TO_V37 = {
            "CREATE TABLE symptoms_notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, notification_id INTEGER NOT NULL, symptom_id INTEGER NOT NULL, preg_weeks TEXT, min_records INTEGER, days_passed INTEGER, min_days_streak INTEGER, title TEXT, body TEXT, content_link TEXT, n_order INTEGER, import_hashcode TEXT )",
            "CREATE TABLE symptoms_notifications_history (user_id INTEGER NOT NULL, notification_key TEXT NOT NULL, date_fired DATETIME, FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE )"
    };

    /**
     * Neither DROP VIEW statement has IF EXISTS, so this step fails unless views named
     * feeding_merged and journal_merged exist. Each drop is followed by its replacement view
     * before the next pair runs.
     */
    private static final String[] UPGRADE_TO_V38 = {
            "DROP VIEW feeding_merged;",
            MergedViewSchemas.FEEDING_MERGED_VIEW_ESCAPED,
            "DROP VIEW journal_merged;",
            MergedViewSchemas.JOURNAL_MERGED_VIEW_ESCAPED
    };

    /**
     * Existing mUser rows read NULL for CountryOfOrigin.
     */
    private static final String[] UPGRADE_TO_V39 = {
            "ALTER TABLE mUser ADD CountryOfOrigin TEXT;"
    };

    /**
     * Follows the parenting notification pattern. Repeated (notification_type, day) content
     * replaces the old row, while a repeated (user_id, notification_key) history insert is ignored
     * and keeps the first date_fired.
     */
    private static final String[] UPGRADE_TO_V40 = {
            "CREATE TABLE post_reg_notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, notification_type INTEGER NOT NULL, day INTEGER NOT NULL, tracking_topic TEXT, title TEXT, body TEXT, content_link TEXT, import_hashcode TEXT,  UNIQUE (notification_type, day) ON CONFLICT REPLACE)",
            "CREATE TABLE post_reg_notification_history (user_id INTEGER NOT NULL, notification_key TEXT NOT NULL, date_fired DATETIME, FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE, UNIQUE (user_id, notification_key) ON CONFLICT IGNORE)"
    };

    /**
     * Adds one column each to mUser and mChild, and both are NULL for existing rows.
     */
    private static final String[] UPGRADE_TO_V41 = {
            "ALTER TABLE mUser ADD BodyToneId TEXT;",
            "ALTER TABLE mChild ADD FetalToneId TEXT;"
    };

    /**
     * The five new columns must exist before the recreated view selects them, and ct_informational
     * defaults to 0. The SELECT list is the one from UPGRADE_TO_V34 with these columns placed
     * before the sponsor columns.
     */
    private static final String[] UPGRADE_TO_V42 = {
            "ALTER TABLE baby_size_categories ADD ct_informational BOOL DEFAULT(0);",
            "ALTER TABLE baby_size_categories ADD ct_description TEXT;",
            "ALTER TABLE baby_size_categories ADD ct_icon_alt_text TEXT;",
            "ALTER TABLE baby_size_categories ADD ct_icon_credit_text TEXT;",
            "ALTER TABLE baby_size_categories ADD ct_icon_credit_url TEXT;",
            "DROP VIEW baby_sizes_all;",
            "CREATE VIEW IF NOT EXISTS baby_sizes_all AS " +
                    " SELECT " +
                    "baby_size_categories._id AS _id, " +
                    "baby_sizes._id AS week, " +
                    "weight_imperial, " +
                    "weight_metric, " +
                    "length_imperial, " +
                    "length_metric, " +
                    "ct_type, " +
                    "ct_name, " +
                    "ct_prefix, " +
                    "ct_reg_prefix, " +
                    "ct_object, " +
                    "ct_icon_url, " +
                    "ct_order, " +
                    "ct_sponsored, " +
                    "ct_weight_imperial, " +
                    "ct_weight_metric, " +
                    "ct_length_imperial, " +
                    "ct_length_metric, " +
                    "ct_enabled, " +
                    "ct_sunset_date, " +
                    "ct_informational, " +
                    "ct_description, " +
                    "ct_icon_alt_text, " +
                    "ct_icon_credit_text, " +
                    "ct_icon_credit_url, " +
                    "cts_name, " +
                    "cts_attr_text, " +
                    "cts_logo_url, " +
                    "cts_enabled " +
                    "FROM baby_sizes " +
                    "LEFT JOIN baby_size_categories " +
                    "ON baby_sizes._id=baby_size_categories.week " +
                    " LEFT JOIN baby_size_category_sponsors " +
                    "ON baby_size_categories.ct_type=baby_size_category_sponsors.cts_type"
    };


    /**
     * final fixes only the reference. The list is filled and sorted in the static block below,
     * which runs after the arrays above are initialized because Java runs static initializers in
     * textual order.
     */
    public static final ArrayList<Operation> migrations = new ArrayList<>();

    static {
        // Each entry pairs a number with one statement array. The numbers rise with each add call
        // but skip some values, such as 3, 5, 9 and 14.
        migrations.add(new Operation(2, UPGRADE_TO_SDK));
        migrations.add(new Operation(4, UPGRADE_TO_MY_PREGNANCY));
        migrations.add(new Operation(6, UPGRADE_TO_SECTION_TABLES));
        // UpgradeOperation takes the statements first and the number second, the reverse of
        // Operation. Its last argument runs 0 to 5 across the six UpgradeOperation steps, in order.
        migrations.add(new UpgradeOperation(UPGRADE_TO_ARTICLE_HEADLINE, 7, 0));
        migrations.add(new Operation(8, UPGRADE_TO_COMMUNITY_TABLES));
        migrations.add(new Operation(10, UPGRADE_TO_DISCUSSION_TABLES));
        migrations.add(new Operation(11, UPGRADE_TO_BOOKMARKED_TOPICS_ARCHIVED));
        migrations.add(new Operation(12, UPGRADE_TO_BOOKMARKED_TOPICS_UID));
        migrations.add(new Operation(13, UPGRADE_TO_VIDEO_HISTORY_TABLE));
        migrations.add(new Operation(15, UPGRADE_TO_DROP_DF_TRACK));
        migrations.add(new Operation(16, UPGRADE_TO_DISCUSSION_POSITIONS));
        migrations.add(new Operation(17, UPGRADE_TO_IGNORED_USERS_TABLE));
        migrations.add(new Operation(18, UPGRADE_TO_CHILD_FLAGS));
        migrations.add(new Operation(19, UPGRADE_TO_USER_POSTAL_FIELDS));
        // UPGRADE_TO_BABY_SIZE_TABLE must end up before every later rebuild of baby_sizes_all,
        // whose DROP VIEW needs the view this step creates.
        migrations.add(new Operation(20, UPGRADE_TO_BABY_SIZE_TABLE));
        migrations.add(new Operation(21, UPGRADE_TO_WEEKLY_VIDEOS));
        migrations.add(new Operation(22, UPGRADE_TO_VCODES_TABLE));
        migrations.add(new Operation(23, UPGRADE_TO_V11));
        migrations.add(new Operation(24, UPGRADE_TO_V12));
        migrations.add(new Operation(25, UPGRADE_TO_V13));
        migrations.add(new Operation(26, UPGRADE_TO_V14));
        migrations.add(new Operation(27, UPGRADE_TO_V15));
        migrations.add(new Operation(28, UPGRADE_TO_V16));
        migrations.add(new Operation(29, UPGRADE_TO_V17));
        migrations.add(new Operation(30, UPGRADE_TO_V18));
        migrations.add(new Operation(31, UPGRADE_TO_V19));
        migrations.add(new Operation(32, UPGRADE_TO_V20));
        migrations.add(new Operation(33, UPGRADE_TO_V21));
        migrations.add(new UpgradeOperation(UPGRADE_TO_V22, 34, 1));
        migrations.add(new UpgradeOperation(UPGRADE_TO_V23, 35, 2));
        migrations.add(new Operation(36, UPGRADE_TO_V24));
        migrations.add(new Operation(37, UPGRADE_TO_V25));
        migrations.add(new Operation(38, UPGRADE_TO_V26));
        migrations.add(new Operation(39, UPGRADE_TO_V27));
        migrations.add(new Operation(40, UPGRADE_TO_V28));
        migrations.add(new Operation(41, UPGRADE_TO_V29));
        migrations.add(new UpgradeOperation(UPGRADE_TO_V30, 42, 3));
        migrations.add(new Operation(43, UPGRADE_TO_V31));
        migrations.add(new Operation(44, UPGRADE_TO_V32));
        migrations.add(new UpgradeOperation(UPGRADE_TO_V33, 45, 4));
        migrations.add(new Operation(46, UPGRADE_TO_V34));
        migrations.add(new Operation(47, UPGRADE_TO_V35));
        migrations.add(new Operation(48, UPGRADE_TO_V36));
        migrations.add(new Operation(49, UPGRADE_TO_V37));
        migrations.add(new Operation(50, UPGRADE_TO_V38));
        migrations.add(new Operation(51, UPGRADE_TO_V39));
        migrations.add(new UpgradeOperation(UPGRADE_TO_V40, 52, 5));
        migrations.add(new Operation(53, UPGRADE_TO_V41));
        migrations.add(new Operation(54, UPGRADE_TO_V42));
        // The list is sorted after every add, so its final order comes from SortComparator with
        // argument 3 rather than from the order of these calls. Steps that depend on earlier
        // tables or views, such as the view rebuilds, rely on that order placing them after their
        // prerequisites.
        Collections.sort(migrations, new SortComparator(3));
    }

}
