package com.zennezo.content;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zennezo.content.commands.SaveBabySizesLocalConfigCommand;
import com.zennezo.content.commands.SaveParentingNotificationsLocalConfigCommand;
import com.zennezo.content.commands.SavePregnancyAdditionalNotificationsLocalConfigCommand;
import com.zennezo.content.commands.SavePregnancyWeeklyNotificationsLocalConfigCommand;
import com.zennezo.content.commands.SaveTestsScreeningCommand;
import com.zennezo.content.commands.UpdateBabySizesCommand;
import com.zennezo.utils.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Each instance keeps the Context it was built with, because the post-create and post-migration
 * hooks need it to submit their import commands. Which of onCreate, onUpgrade or onDowngrade runs
 * is chosen by SQLiteOpenHelper by comparing the version stored in the file with the version
 * passed to the constructor. That call happens inside one transaction, which commits only if the
 * callback returns normally.
 */
public class WTEDBOpenHelper extends SQLiteOpenHelper {

    /**
     * Holds CREATE and DROP statements that more than one code path needs, so onCreate and the
     * migration that introduced a table build it from the same text. Every FOREIGN KEY ... ON
     * DELETE CASCADE in these statements takes effect only on connections where applyPragmas has
     * turned foreign_keys on.
     */
    public static final class TableSql {
        /**
         * Uniqueness covers (guid, item_type) only, not user_id. An insert whose guid and
         * item_type match an existing row therefore deletes that row and inserts the new one with
         * a fresh _id, even when the two rows belong to different users. Rows go away on their own
         * when their mUser row is deleted.
         */
        public static final String historyTable = "CREATE TABLE history (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id INTEGER NOT NULL, " +
                "guid TEXT NOT NULL, " +
                "item_type TEXT NOT NULL, " +
                "title TEXT," +
                "desc TEXT," +
                "link TEXT NOT NULL," +
                "icon_url TEXT," +
                "created_at DATETIME NOT NULL," +
                "FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                "ON DELETE CASCADE, UNIQUE (" +
                TextUtils.join(",", new String[]{"guid", "item_type"}) +
                ") ON CONFLICT REPLACE)";

        /**
         * Shape created by migration 10 for upgraded databases. Migration 16 later appends
         * root_position and reply_position, so on upgraded files those two columns come after
         * created_at.
         */
        public static final String discussionLastPosition = "CREATE TABLE " +
                "com_discussion_last_position (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id INTEGER NOT NULL, " +
                "guid TEXT NOT NULL, " +
                "group_type TEXT NOT NULL, " +
                "position INTEGER DEFAULT(0)," +
                "created_at DATETIME NOT NULL," +
                "FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                "ON DELETE CASCADE, UNIQUE (" +
                TextUtils.join(",", new String[]{"user_id", "guid", "group_type"}) +
                ") ON CONFLICT REPLACE)";

        /**
         * Shape onCreate uses for fresh databases. It has the same columns that migrations 10 and
         * 16 produce together, but root_position and reply_position sit before created_at. Column
         * order therefore differs between fresh and upgraded files, and rows must be read by
         * column name, not by position. One row is kept per (user_id, guid, group_type), and a
         * later insert for the same triple replaces it.
         */
        public static final String discussionLastPositionWithRoot = "CREATE TABLE " +
                "com_discussion_last_position (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id INTEGER NOT NULL, " +
                "guid TEXT NOT NULL, " +
                "group_type TEXT NOT NULL, " +
                "position INTEGER DEFAULT(0)," +
                "root_position INTEGER," +
                "reply_position INTEGER," +
                "created_at DATETIME NOT NULL," +
                "FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                "ON DELETE CASCADE, UNIQUE (" +
                TextUtils.join(",", new String[]{"user_id", "guid", "group_type"}) +
                ") ON CONFLICT REPLACE)";

        /**
         * Still executed by onCreate and by migration 22 despite the annotation. Keeps one code
         * per (user_id, code_type, key), and saving again for the same triple replaces the earlier
         * row.
         */
        @Deprecated
        public static final String verificationCodes = "CREATE TABLE verification_codes (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id INTEGER NOT NULL, " +
                "code_type INTEGER NOT NULL, " +
                "key TEXT NOT NULL, " +
                "code TEXT," +
                "date_created DATETIME NOT NULL," +
                "FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                "ON DELETE CASCADE, UNIQUE (" +
                TextUtils.join(",", new String[]{"user_id", "code_type", "key"}) +
                ") ON CONFLICT REPLACE)";

        /**
         * Shape created by migration 13. It has no _id column, so rows are identified only by
         * SQLite's implicit rowid, and an insert that repeats a (user_id, video_id) pair is
         * silently dropped. Migration 38 rebuilds this table as videoHistoryCurrent.
         */
        public static final String videoHistoryLegacy = "CREATE TABLE video_history (" +
                "user_id INTEGER NOT NULL, " +
                "video_id TEXT NOT NULL, " +
                "FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                "ON DELETE CASCADE, UNIQUE (" +
                TextUtils.join(",", new String[]{"user_id", "video_id"}) +
                ") ON CONFLICT IGNORE)";

        /**
         * Shape used by onCreate. video_provider is part of the uniqueness key here, so the same
         * video_id from two providers gives two rows, while a repeated triple is ignored and the
         * first date_watched is kept.
         */
        public static final String videoHistory = "CREATE TABLE video_history (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id INTEGER NOT NULL, " +
                "video_id TEXT NOT NULL, " +
                "video_provider TEXT NOT NULL, " +
                "date_watched DATETIME, " +
                "FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                "ON DELETE CASCADE, UNIQUE (" +
                TextUtils.join(",", new String[]{"user_id", "video_id", "video_provider"}) +
                ") ON CONFLICT IGNORE)";

        /**
         * Same text as videoHistory. Migration 38 uses this constant to rebuild the table, so its
         * result matches what onCreate makes.
         */
        public static final String videoHistoryCurrent = "CREATE TABLE video_history (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id INTEGER NOT NULL, " +
                "video_id TEXT NOT NULL, " +
                "video_provider TEXT NOT NULL, " +
                "date_watched DATETIME, " +
                "FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                "ON DELETE CASCADE, UNIQUE (" +
                TextUtils.join(",", new String[]{"user_id", "video_id", "video_provider"}) +
                ") ON CONFLICT IGNORE)";

        /**
         * IF EXISTS makes the drop succeed when the table was never created on this device. For
         * example, dropTable("daily_tips") yields "DROP TABLE IF EXISTS daily_tips".
         */
        public static String dropTable(String tableName) {
            return "DROP TABLE IF EXISTS " + tableName;
        }
    }

    /**
     * Each constant names one table and the columns of a single index on it. The index name is
     * built from those two parts, so the same constant always produces the same name for both
     * creating and dropping. Every constant shown lists exactly one column.
     */
    public enum TableIndex {
        USER_S_USER_ID("mUser", "sUserId"),
        USER_S_USER_UID("mUser", "sUserUid"),
        USER_EMAIL("mUser", "Email"),
        CHILD_S_CHILD_ID("mChild", "sProfileMemberId"),
        CHILD_S_CHILD_UID("mChild", "sProfileMemberUid"),
        CHILD_M_USER_ID("mChild", "mUserId"),
        CHILD_IS_ACTIVE("mChild", "IsActive"),
        HISTORY_CREATED_DATE("history", "created_at"),
        TESTS_SCREENING_ARTICLES_URL_PART("ts_articles", "url_part"),
        TESTS_SCREENING_NOTIFICATIONS_NOTIFICATION_DAY("ts_notifications", "notification_day"),
        GROUPS_JOINED_STATE("com_joined_groups", "state"),
        TOPICS_BOOKMARKED_STATE("com_bookmarked_topics", "state"),
        DISCUSSION_LAST_VISITED_POSITION_CREATED_DATE("com_discussion_last_position", "created_at"),
        /**
         * Created by migration 13 and dropped by migration 38, before the table is rebuilt.
         * onCreate never creates it, so fresh databases never have this index.
         */
        @Deprecated
        VIDEO_HISTORY_VIDEO_ID("video_history", "video_id"),
        USERS_IGNORED("com_ignored_users", "state"),
        REPORTED_MESSAGES("com_reported_messages", "user_id"),
        DUE_DATE_GROUPS("com_due_date_groups", "user_id"),
        PREGNANCY_WEEKLY_NOTIFICATIONS_WEEK("pregnancy_weekly_notifications", "week"),
        /**
         * Two constants on memory_records give two separately named indexes,
         * memory_records_index_user_id and memory_records_index_child_local_id, so migration 30
         * and onCreate can create both.
         */
        MEMORY_RECORDS_USER_ID(
                "memory_records",
                "user_id"),
        MEMORY_RECORDS_CHILD_LOCAL_ID(
                "memory_records",
                "child_local_id"),
        SURVEY_VIEWS_SURVEY_ID("survey_views", "survey_id"),
        NEWSLETTER_SUBSCRIPTIONS("com_nl_subscriptions", "user_id"),
        TRYING_TO_CONCEIVE_USER_ID("trying_to_conceive", "user_id"),
        PREGNANCY_ADDITIONAL_NOTIFICATIONS_WEEK(
                "pregnancy_additional_notifications",
                "week"),
        PREGNANCY_ADDITIONAL_NOTIFICATIONS_DAY(
                "pregnancy_additional_notifications",
                "day"),
        /**
         * The lone semicolon closes the constant list before the enum's fields and methods.
         */
        ;

        public final String table;
        /**
         * Kept as an array from the varargs constructor, so one constant could describe a
         * composite index; the constants shown pass a single column each.
         */
        public final String[] columns;

        TableIndex(String table, String... columns) {
            this.table = table;
            this.columns = columns;
        }

        /**
         * Joins the columns without a separator for the name and with commas for the column list.
         * For HISTORY_CREATED_DATE this gives "CREATE INDEX IF NOT EXISTS history_index_created_at
         * ON history (created_at)". IF NOT EXISTS lets migration 25 run the history index
         * statement again after migration 4 created it, without failing.
         */
        public String createIndexSql() {
            return String.format("CREATE INDEX IF NOT EXISTS %1$s_index_%2$s ON %1$s (%3$s)",
                    this.table,
                    TextUtils.join("", this.columns),
                    TextUtils.join(",", this.columns));
        }

        /**
         * Rebuilds exactly the index name that createIndexSql uses. If either format changes,
         * indexes created earlier will no longer be found by the drop. IF EXISTS makes the drop a
         * no-op where the index is absent.
         */
        public String dropIndexSql() {
            return String.format("DROP INDEX IF EXISTS %1$s_index_%2$s",
                    this.table,
                    TextUtils.join("", this.columns));
        }
    }

    /**
     * One schema step: the SQL needed to move a database from version minus one up to version,
     * plus an optional hook that Migrations entries override to run code once the SQL has
     * succeeded.
     */
    public static class Operation {
        public final int version;
        public final String[] statements;

        /**
         * Callers pass explicit String[] literals, which Java hands over as the varargs array
         * itself. The statements run in array order, so a column must be added before any index or
         * view that names it.
         */
        public Operation(int version, @NonNull String... statements) {
            this.version = version;
            this.statements = statements;
        }

        public String[] getStatements() {
            return this.statements;
        }

        /**
         * Executed after the operation's statements have been applied;
         * returning false aborts the transition.
         */
        public boolean postExecute(Context context) {
            // The default makes an operation pure SQL. Subclasses return false to have
            // applyTransitions abort the whole upgrade.
            return true;
        }

        /**
         * 'version' returns version of target database after completing transition,
         * for instance version of '6' means we apply this operation to version 5
         * to get database version 6.
         */
        public int getVersion() {
            return this.version;
        }

        @Override
        public String toString() {
            return "Operation version=" + this.version;
        }
    }

    /**
     * Registry of every schema step after version 1. Targets 3, 5, 9 and 14 have no entry, so
     * upgrades crossing those numbers simply pass over them. A new schema change needs a new entry
     * here, a matching change to onCreate, and a higher DATABASE_VERISON.
     */
    public static final class Migrations {

        /**
         * Filled and sorted once when the class is first used. getOperationsBetween reads it in
         * list order, and applyTransitions applies entries in that same order.
         */
        public static final List<Operation> operations;

        static {
            operations = new ArrayList<Operation>();
            // Lowest target, so an upgrade from version 1 starts here by adding the two name
            // columns to mUser.
            operations.add(new Operation(
                    2,
                    new String[]{
                            "ALTER TABLE mUser ADD FirstName VARCHAR(128);",
                            "ALTER TABLE mUser ADD LastName VARCHAR(128);"
                    })
            );
            // Creates the history table together with its created_at index.
            operations.add(new Operation(
                    4,
                    new String[]{
                            TableSql.historyTable,
                            TableIndex.HISTORY_CREATED_DATE.createIndexSql()
                    })
            );
            // Creates ts_notifications with a foreign key to ts_articles(_id). Deleting an article
            // then also deletes its notifications, on connections with foreign keys enabled.
            operations.add(new Operation(
                    6,
                    new String[]{
                            "CREATE TABLE ts_articles (" +
                                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "title TEXT," +
                                    "description TEXT," +
                                    "content TEXT," +
                                    "image_name TEXT," +
                                    "week_icon TEXT," +
                                    "url_part TEXT NOT NULL," +
                                    "import_hashcode TEXT," +
                                    "UNIQUE (url_part) ON CONFLICT REPLACE" +
                                    ")",
                            TableIndex.TESTS_SCREENING_ARTICLES_URL_PART.createIndexSql(),
                            "CREATE TABLE ts_notifications (" +
                                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "notification_article_id INTEGER NOT NULL," +
                                    "notification_text TEXT," +
                                    "notification_day INTEGER NOT NULL," +
                                    "notification_import_hashcode TEXT," +
                                    "FOREIGN KEY(notification_article_id) REFERENCES ts_articles(_id)" +
                                    " ON DELETE CASCADE" +
                                    ")",
                            TableIndex.TESTS_SCREENING_NOTIFICATIONS_NOTIFICATION_DAY.createIndexSql()
                    })
            );
            // Additional 'headline' text field for articles.
            operations.add(new Operation(
                    7,
                    new String[]{
                            "ALTER TABLE ts_articles ADD headline TEXT;"
                    }) {
                // Existing rows get NULL in headline from the ALTER. The hook runs the import
                // again so stored articles can carry the new field. Because url_part is UNIQUE ON
                // CONFLICT REPLACE, re-saved articles replace their old rows rather than being
                // duplicated.
                @Override
                public boolean postExecute(Context context) {
                    // Re-read articles as we have 'headline'
                    new SaveTestsScreeningCommand().submit(context);
                    return true;
                }
            });
            // Neither table has a UNIQUE constraint, so repeated inserts for the same guid make
            // separate rows. The state indexes are created right after each table, in the same
            // operation.
            operations.add(new Operation(
                    8,
                    new String[]{
                            "CREATE TABLE com_joined_groups (" +
                                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "user_id INTEGER NOT NULL, " +
                                    "guid TEXT NOT NULL, " +
                                    "item_type TEXT NOT NULL, " +
                                    "title TEXT NOT NULL, " +
                                    "description TEXT, " +
                                    "link TEXT NOT NULL, " +
                                    "is_public BOOLEAN DEFAULT (1), " +
                                    "icon_url TEXT, " +
                                    "last_post_date DATETIME, " +
                                    "messages_count INTEGER, " +
                                    "members_count INTEGER, " +
                                    "state INTEGER NOT NULL, " +
                                    "import_hashcode TEXT, " +
                                    "FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                                    "ON DELETE CASCADE" +
                                    ")",
                            TableIndex.GROUPS_JOINED_STATE.createIndexSql(),
                            "CREATE TABLE com_bookmarked_topics (" +
                                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "user_id INTEGER NOT NULL, " +
                                    "guid TEXT NOT NULL, " +
                                    "item_type TEXT NOT NULL, " +
                                    "group_guid TEXT NOT NULL, " +
                                    "title TEXT NOT NULL," +
                                    "group_title TEXT NOT NULL," +
                                    "link TEXT NOT NULL, " +
                                    "is_pinned BOOLEAN DEFAULT (1), " +
                                    "last_updated_date DATETIME, " +
                                    "posts_count INTEGER, " +
                                    "author_guid TEXT NOT NULL, " +
                                    "author_name TEXT NOT NULL, " +
                                    "author_avatar_url TEXT, " +
                                    "state INTEGER NOT NULL, " +
                                    "import_hashcode TEXT, " +
                                    "FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                                    "ON DELETE CASCADE" +
                                    ")",
                            TableIndex.TOPICS_BOOKMARKED_STATE.createIndexSql()
                    })
            );
            // Creates the first shape of the discussion-position table. Migration 16 supplies the
            // columns that onCreate's newer shape already has.
            operations.add(new Operation(
                    10,
                    new String[]{
                            TableSql.discussionLastPosition,
                            TableIndex.DISCUSSION_LAST_VISITED_POSITION_CREATED_DATE.createIndexSql()
                    })
            );
            // Existing bookmarked topics read is_archived as 0 through the column default.
            operations.add(new Operation(
                    11,
                    new String[]{
                            "ALTER TABLE com_bookmarked_topics ADD is_archived BOOLEAN DEFAULT (0);"
                    })
            );
            operations.add(new Operation(
                    12,
                    new String[]{
                            "ALTER TABLE com_bookmarked_topics ADD uid TEXT;"
                    })
            );
            // Creates the legacy video_history without _id or provider. Migration 21 adds
            // date_watched to it, and migration 38 rebuilds it.
            operations.add(new Operation(
                    13,
                    new String[]{
                            TableSql.videoHistoryLegacy,
                            TableIndex.VIDEO_HISTORY_VIDEO_ID.createIndexSql()
                    })
            );
            // Drops a table no longer in the schema. IF EXISTS lets databases that never had it
            // pass this step.
            operations.add(new Operation(
                    15,
                    new String[]{
                            TableSql.dropTable("df_track")
                    })
            );
            // Appends the two columns that discussionLastPositionWithRoot already declares. Both
            // stay NULL on existing rows, since no default is given.
            operations.add(new Operation(
                    16,
                    new String[]{
                            "ALTER TABLE com_discussion_last_position " +
                                    "ADD root_position INTEGER;",
                            "ALTER TABLE com_discussion_last_position " +
                                    "ADD reply_position INTEGER;"
                    })
            );
            // Creates ignored users keyed only by _id, with an index on state.
            operations.add(new Operation(
                    17,
                    new String[]{
                            "CREATE TABLE com_ignored_users (" +
                                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "user_id INTEGER NOT NULL, " +
                                    "author_guid TEXT NOT NULL, " +
                                    "author_name TEXT NOT NULL, " +
                                    "author_avatar_url TEXT, " +
                                    "state INTEGER NOT NULL, " +
                                    "import_hashcode TEXT, " +
                                    "FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                                    "ON DELETE CASCADE" +
                                    ")",
                            TableIndex.USERS_IGNORED.createIndexSql()
                    })
            );
            // Existing children read 0 for both new flags through the defaults.
            operations.add(new Operation(
                    18,
                    new String[]{
                            "ALTER TABLE mChild ADD IsTryingToGetPregnant BOOL DEFAULT(0);",
                            "ALTER TABLE mChild ADD IsFirstTimeParent BOOL DEFAULT(0);"
                    })
            );
            // AddressStatus defaults to -1, so rows that existed before this step read -1 and not
            // 0.
            operations.add(new Operation(
                    19,
                    new String[]{
                            "ALTER TABLE mUser ADD PostalCode  VARCHAR(15);",
                            "ALTER TABLE mUser ADD DateCreated DATETIME;",
                            "ALTER TABLE mUser ADD AddressStatus INTEGER DEFAULT(-1);"
                    })
            );
            // The baby_sizes _id serves as the week number: the categories' week column references
            // it, and the view exposes it as week. Re-inserting a week replaces its row. In the
            // view the row _id comes from baby_size_categories, so a week with no categories still
            // yields one row, with a NULL _id and NULL category columns.
            operations.add(new Operation(
                    20,
                    new String[]{
                            "CREATE TABLE baby_sizes (" +
                                    "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, " +
                                    "weight_imperial TEXT, " +
                                    "weight_metric TEXT, " +
                                    "length_imperial TEXT, " +
                                    "length_metric TEXT)",
                            "CREATE TABLE baby_size_categories (" +
                                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "week INTEGER NOT NULL, " +
                                    "ct_type TEXT NOT NULL, " +
                                    "ct_name TEXT, " +
                                    "ct_prefix TEXT, " +
                                    "ct_object TEXT, " +
                                    "ct_icon_url TEXT, " +
                                    " FOREIGN KEY(week) REFERENCES baby_sizes(_id) " +
                                    "ON DELETE CASCADE, " +
                                    " UNIQUE (week, ct_type) ON CONFLICT REPLACE)",
                            "CREATE VIEW IF NOT EXISTS baby_sizes_all AS " +
                                    " SELECT baby_size_categories._id AS _id, " +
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
                    })
            );
            // Adds date_watched to the legacy video table, so migration 38 can copy the column
            // into the rebuilt table.
            operations.add(new Operation(
                    21,
                    new String[]{
                            "ALTER TABLE video_history ADD date_watched DATETIME;",
                            TableSql.dropTable("weekly_videos")
                    })
            );
            // Each ALTER comes before the index on its new column, because creating an index on a
            // column that does not yet exist would fail the step.
            operations.add(new Operation(
                    22,
                    new String[]{
                            "ALTER TABLE mUser ADD sUserUid TEXT;",
                            TableIndex.USER_S_USER_UID.createIndexSql(),
                            "ALTER TABLE mChild ADD sProfileMemberUid TEXT;",
                            "ALTER TABLE mChild ADD sPregnancyUid TEXT;",
                            TableIndex.CHILD_S_CHILD_UID.createIndexSql(),
                            TableSql.verificationCodes
                    })
            );
            // Adds four nullable address columns to mUser, matching the address block in onCreate.
            operations.add(new Operation(
                    23,
                    new String[]{
                            "ALTER TABLE mUser ADD Address1 TEXT;",
                            "ALTER TABLE mUser ADD Address2 TEXT;",
                            "ALTER TABLE mUser ADD City TEXT;",
                            "ALTER TABLE mUser ADD State TEXT;"
                    })
            );
            // Existing children read 0 for Relationship, BirthExperience and IsUserReportedBirth
            // through the defaults.
            operations.add(new Operation(
                    24,
                    new String[]{
                            "ALTER TABLE mChild ADD Relationship INTEGER DEFAULT(0);",
                            "ALTER TABLE mChild ADD BirthExperience INTEGER DEFAULT(0);",
                            "ALTER TABLE mChild ADD IsUserReportedBirth BOOL DEFAULT (0);"
                    })
            );
            // Drops two retired tables and runs the history index statement again; IF NOT EXISTS
            // makes that a no-op where migration 4 already built it. Reported messages keep one
            // row per (user_id, message_id), and a later report for the same pair replaces the
            // earlier one.
            operations.add(new Operation(
                    25,
                    new String[]{
                            TableSql.dropTable("bookmarks"),
                            TableSql.dropTable("doctor_questions_state"),
                            TableIndex.HISTORY_CREATED_DATE.createIndexSql(),
                            "CREATE TABLE com_reported_messages (" +
                                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "user_id INTEGER NOT NULL, " +
                                    "message_id TEXT NOT NULL, " +
                                    "state INTEGER NOT NULL, " +
                                    " FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                                    "ON DELETE CASCADE, " +
                                    " UNIQUE (user_id, message_id) ON CONFLICT REPLACE)",
                            TableIndex.REPORTED_MESSAGES.createIndexSql()
                    })
            );

            // BirthdateExpected has no default and stays NULL on existing rows.
            operations.add(new Operation(
                    26,
                    new String[]{
                            "ALTER TABLE mChild ADD BirthdateExpected DATETIME;"
                    })
            );

            // One row per (user_id, due_date), and a repeat replaces the earlier one. SQLite
            // treats NULLs as distinct in a UNIQUE constraint, so rows with a NULL due_date never
            // conflict with each other.
            operations.add(new Operation(
                    27,
                    new String[]{
                            "CREATE TABLE com_due_date_groups (" +
                                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "user_id INTEGER NOT NULL, " +
                                    "due_date  DATETIME, " +
                                    "state INTEGER NOT NULL, " +
                                    " FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                                    "ON DELETE CASCADE, " +
                                    " UNIQUE (user_id, due_date) ON CONFLICT REPLACE)",
                            TableIndex.DUE_DATE_GROUPS.createIndexSql()
                    })
            );

            // Drops a retired table; IF EXISTS lets databases without it pass this step.
            operations.add(new Operation(
                    28,
                    new String[]{
                            TableSql.dropTable("daily_tips")
                    })
            );

            // One notification per week, and a re-import of a week replaces it. The hook fills the
            // new, still empty table right after creation.
            operations.add(new Operation(
                    29,
                    new String[]{
                            "CREATE TABLE pregnancy_weekly_notifications (" +
                                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "week INTEGER NOT NULL, " +
                                    "title TEXT, " +
                                    "body TEXT, " +
                                    "image_url TEXT, " +
                                    "import_hashcode TEXT, " +
                                    "UNIQUE (week) ON CONFLICT REPLACE)",
                            TableIndex.PREGNANCY_WEEKLY_NOTIFICATIONS_WEEK.createIndexSql()
                    }) {
                @Override
                public boolean postExecute(Context context) {
                    // Fetch weekly notifications
                    new SavePregnancyWeeklyNotificationsLocalConfigCommand().submit(context);
                    return true;
                }
            });

            // The only foreign key is on child_local_id, so these rows cascade away when their
            // mChild row is deleted, and mChild rows in turn cascade from mUser. user_id itself
            // has no constraint. The view adds the child's pregnancy and profile uids through a
            // LEFT JOIN, so a record with no matching child still appears, with NULL uids.
            operations.add(new Operation(
                    30,
                    new String[]{
                            "CREATE TABLE memory_records (" +
                                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "user_id INTEGER NOT NULL, " +
                                    "memory_uid TEXT, " +
                                    "child_local_id INTEGER, " +
                                    "time_of_loss DATETIME, " +
                                    "memory_name TEXT, " +
                                    "date_to_remember DATETIME, " +
                                    "is_healing_active BOOL DEFAULT (1), " +
                                    "is_memory_enabled BOOL DEFAULT (0), " +
                                    "is_user_healing_reported BOOL DEFAULT (0), " +
                                    "is_user_memory_reported BOOL DEFAULT (0), " +
                                    "date_created DATETIME, " +
                                    "date_modified DATETIME, " +
                                    "sync_status INTEGER DEFAULT(0), " +
                                    "FOREIGN KEY(child_local_id) REFERENCES mChild(_id) " +
                                    "ON DELETE CASCADE)",
                            TableIndex.MEMORY_RECORDS_USER_ID.createIndexSql(),
                            TableIndex.MEMORY_RECORDS_CHILD_LOCAL_ID.createIndexSql(),

                            "CREATE VIEW memory_records_merged AS " +
                                    "SELECT memory_records._id AS _id, " +
                                    "user_id, " +
                                    "memory_uid, " +
                                    "child_local_id, " +
                                    "mChild.sPregnancyUid AS pregnancy_uid, " +
                                    "mChild.sProfileMemberUid AS child_uid, " +
                                    "time_of_loss, " +
                                    "memory_name, " +
                                    "date_to_remember, " +
                                    "is_healing_active, " +
                                    "is_memory_enabled, " +
                                    "is_user_healing_reported, " +
                                    "is_user_memory_reported, " +
                                    "date_created, " +
                                    "date_modified, " +
                                    "sync_status " +
                                    "FROM memory_records " +
                                    "LEFT JOIN mChild ON memory_records.child_local_id=mChild._id"
                    }
            ));

            // No uniqueness and no _id column, so every view of a survey is stored as its own row,
            // identified by rowid.
            operations.add(new Operation(
                    31,
                    new String[]{
                            "CREATE TABLE survey_views (" +
                                    "user_id INTEGER NOT NULL, " +
                                    "survey_id TEXT NOT NULL, " +
                                    "date_viewed DATETIME, " +
                                    "FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                                    "ON DELETE CASCADE)",
                            TableIndex.SURVEY_VIEWS_SURVEY_ID.createIndexSql()
                    }
            ));
            // Add newsletter subscriptions table
            operations.add(new Operation(
                    32,
                    new String[]{
                            "CREATE TABLE com_nl_subscriptions (" +
                                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "user_id INTEGER NOT NULL, " +
                                    "nl_uid TEXT NOT NULL, " +
                                    "state INTEGER NOT NULL, " +
                                    " FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                                    "ON DELETE CASCADE, " +
                                    " UNIQUE (user_id, nl_uid) ON CONFLICT REPLACE)",
                            TableIndex.NEWSLETTER_SUBSCRIPTIONS.createIndexSql()
                    })
            );
            // Rows cascade with their mUser row. is_active starts at 1 and sync_status at 0 unless
            // the insert sets them.
            operations.add(new Operation(
                    33,
                    new String[]{
                            "CREATE TABLE trying_to_conceive (" +
                                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "user_id INTEGER NOT NULL, " +
                                    "date_start DATETIME, " +
                                    "is_active BOOL DEFAULT (1), " +
                                    "conception_type INTEGER DEFAULT(0), " +
                                    "sync_status INTEGER DEFAULT(0), " +
                                    "FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                                    "ON DELETE CASCADE)",
                            TableIndex.TRYING_TO_CONCEIVE_USER_ID.createIndexSql()
                    }
            ));
            // Additional Pregnancy Notifications
            operations.add(new Operation(
                    34,
                    new String[]{
                            "CREATE TABLE pregnancy_additional_notifications (" +
                                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "week INTEGER NOT NULL, " +
                                    "day INTEGER NOT NULL, " +
                                    "title TEXT, " +
                                    "body TEXT, " +
                                    "content_link TEXT, " +
                                    "video_id TEXT, " +
                                    "video_provider TEXT, " +
                                    "import_hashcode TEXT, " +
                                    " UNIQUE (week, day) ON CONFLICT REPLACE)",
                            TableIndex.PREGNANCY_ADDITIONAL_NOTIFICATIONS_WEEK.createIndexSql(),
                            TableIndex.PREGNANCY_ADDITIONAL_NOTIFICATIONS_DAY.createIndexSql()
                    }) {
                @Override
                public boolean postExecute(Context context) {
                    // Fetch additional notifications
                    new SavePregnancyAdditionalNotificationsLocalConfigCommand().submit(context);
                    // Returning true lets the upgrade continue once the command has been
                    // submitted.
                    return true;
                }
            });
            // Parenting Notifications
            operations.add(new Operation(
                    35,
                    new String[]{
                            "CREATE TABLE parenting_notifications (" +
                                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "month INTEGER NOT NULL, " +
                                    "week INTEGER NOT NULL, " +
                                    "day INTEGER NOT NULL, " +
                                    "title TEXT, " +
                                    "body TEXT, " +
                                    "content_link TEXT, " +
                                    "video_id TEXT, " +
                                    "video_provider TEXT, " +
                                    "tracking_topic TEXT, " +
                                    "import_hashcode TEXT, " +
                                    " UNIQUE (month, week, day) ON CONFLICT REPLACE)",
                            "CREATE TABLE parenting_notification_history (" +
                                    "child_id INTEGER NOT NULL, " +
                                    "notification_key TEXT NOT NULL, " +
                                    "date_fired DATETIME, " +
                                    "FOREIGN KEY(child_id) REFERENCES mChild(_id) " +
                                    "ON DELETE CASCADE, " +
                                    "UNIQUE (child_id, notification_key) ON CONFLICT IGNORE)"
                    }) {
                @Override
                public boolean postExecute(Context context) {
                    // Fetch parenting notifications
                    new SaveParentingNotificationsLocalConfigCommand().submit(context);
                    // Returning true lets the upgrade continue once the command has been
                    // submitted.
                    return true;
                }
            });
            // Feeding
            operations.add(new Operation(
                    36,
                    new String[]{
                            "CREATE TABLE feeding_activity (" +
                                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "user_local_id INTEGER NOT NULL, " +
                                    "child_local_id INTEGER, " +
                                    "app_session_uid TEXT, " +
                                    "activity_uid TEXT, " +
                                    "end_event_uid TEXT, " +
                                    "activity_type INTEGER NOT NULL, " +
                                    "date_start DATETIME, " +
                                    "date_end DATETIME, " +
                                    "date_modify DATETIME, " +
                                    "notes TEXT, " +
                                    "import_hashcode TEXT, " +
                                    "op INTEGER NOT NULL, " +
                                    "FOREIGN KEY(user_local_id) REFERENCES mUser(_id) " +
                                    "ON DELETE CASCADE, " +
                                    "FOREIGN KEY(child_local_id) REFERENCES mChild(_id) " +
                                    "ON DELETE CASCADE " +
                                    ")",
                            "CREATE TABLE feeding_metrics (" +
                                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "activity_local_id INTEGER NOT NULL, " +
                                    "metric_type INTEGER NOT NULL, " +
                                    "metric_value TEXT NOT NULL, " +
                                    "FOREIGN KEY(activity_local_id) REFERENCES " +
                                    "feeding_activity(_id) " +
                                    "ON DELETE CASCADE " +
                                    ")",
                            "CREATE TABLE feeding_events (" +
                                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "activity_local_id INTEGER NOT NULL, " +
                                    "event_type INTEGER NOT NULL, " +
                                    "event_uid TEXT, " +
                                    "date_created DATETIME, " +
                                    "event_snapshot TEXT NOT NULL, " +
                                    "FOREIGN KEY(activity_local_id) REFERENCES " +
                                    "feeding_activity(_id) " +
                                    "ON DELETE CASCADE " +
                                    ")",
                            "CREATE VIEW feeding_merged AS " +
                                    "SELECT feeding_activity._id, " +
                                    "user_local_id, " +
                                    "child_local_id, " +
                                    "app_session_uid, " +
                                    "activity_uid, " +
                                    "end_event_uid, " +
                                    "activity_type, " +
                                    "date_start, " +
                                    "date_end, " +
                                    "date_modify, " +
                                    "notes, " +
                                    "import_hashcode, " +
                                    "op, " +
                                    "GROUP_CONCAT(metric_type, \"|\") AS merged_metric_types, " +
                                    "GROUP_CONCAT(metric_value, \"|\") AS merged_metric_values " +
                                    "FROM feeding_activity LEFT JOIN feeding_metrics " +
                                    "ON feeding_activity._id=feeding_metrics.activity_local_id " +
                                    "GROUP BY feeding_activity._id"

                    }));
            // Each step that adds columns to baby_size_categories drops and recreates
            // baby_sizes_all, because the view's SELECT lists its columns by name and would not
            // show new ones. DROP VIEW has no IF EXISTS here, so a database missing the view fails
            // this step and the whole upgrade.
            operations.add(new Operation(
                    37,
                    new String[]{
                            "ALTER TABLE com_bookmarked_topics ADD author_role INTEGER DEFAULT(0);",
                            "ALTER TABLE baby_size_categories ADD ct_reg_prefix TEXT;",
                            "DROP VIEW baby_sizes_all;",
                            "CREATE VIEW IF NOT EXISTS baby_sizes_all AS " +
                                    " SELECT baby_size_categories._id AS _id, " +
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
                    })
            );
            // Rebuilds video_history in four steps: rename the old table, create the new shape,
            // copy the rows, drop the old table. The index is dropped before the rename because it
            // would otherwise move to video_history_old. The copy turns each old rowid into _id,
            // so row identities survive. Every copied row gets the same literal video_provider,
            // since the old table had no such column; SQLite reads a double-quoted token that
            // names no column as a string.
            operations.add(new Operation(
                    38,
                    new String[]{
                            TableIndex.VIDEO_HISTORY_VIDEO_ID.dropIndexSql(),
                            "ALTER TABLE video_history RENAME TO video_history_old",
                            TableSql.videoHistoryCurrent,
                            "INSERT INTO video_history (_id, user_id, video_id, video_provider, date_watched) " +
                                    "SELECT rowid AS _id, user_id, video_id, \"ign\" AS video_provider, date_watched " +
                                    "FROM video_history_old",
                            TableSql.dropTable("video_history_old")
                    }
            ));
            // Adds sponsor data and joins it to the view on ct_type with a LEFT JOIN. A category
            // without a sponsor row still appears, with NULL cts_ columns, and since cts_type is
            // UNIQUE each category joins to at most one sponsor.
            operations.add(new Operation(
                    39,
                    new String[]{
                            "ALTER TABLE baby_size_categories ADD ct_order INTEGER;",
                            "ALTER TABLE baby_size_categories ADD ct_sponsored BOOL DEFAULT (0);",
                            "CREATE TABLE baby_size_category_sponsors (" +
                                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "cts_type TEXT NOT NULL, " +
                                    "cts_name TEXT NOT NULL, " +
                                    "cts_attr_text TEXT, " +
                                    "cts_logo_url TEXT, " +
                                    "cts_enabled BOOL DEFAULT (1), " +
                                    " UNIQUE (cts_type) ON CONFLICT REPLACE)",
                            "DROP VIEW baby_sizes_all;",
                            "CREATE VIEW IF NOT EXISTS baby_sizes_all AS " +
                                    " SELECT baby_size_categories._id AS _id, " +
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
                    }
            ));
            // One snapshot per (type, ref_id), and a newer one replaces it. Rows with a NULL
            // ref_id never conflict with each other, so those accumulate.
            operations.add(new Operation(
                    40,
                    new String[]{
                            "CREATE TABLE consent_snapshots (" +
                                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "type INTEGER NOT NULL, " +
                                    "ref_id INTEGER, " +
                                    "snapshot TEXT, " +
                                    "timestamp DATETIME, " +
                                    " UNIQUE (type, ref_id) ON CONFLICT REPLACE)"
                    }
            ));
            // One vote per user and article; voting again replaces the earlier row and its
            // date_feedback_voted.
            operations.add(new Operation(
                    41,
                    new String[]{
                            "CREATE TABLE article_feedback (" +
                                    "user_id INTEGER NOT NULL, " +
                                    "article_id TEXT NOT NULL, " +
                                    "vote_result INTEGER NOT NULL, " +
                                    "date_feedback_voted DATETIME, " +
                                    "FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                                    "ON DELETE CASCADE, " +
                                    "UNIQUE (article_id,user_id) ON CONFLICT REPLACE)"
                    }
            ));
            // The last rebuild of baby_sizes_all. Its column list matches the view onCreate makes
            // for fresh databases.
            operations.add(new Operation(
                    42,
                    new String[]{
                            "ALTER TABLE baby_size_categories ADD ct_weight_imperial TEXT;",
                            "ALTER TABLE baby_size_categories ADD ct_weight_metric TEXT;",
                            "ALTER TABLE baby_size_categories ADD ct_length_imperial TEXT;",
                            "ALTER TABLE baby_size_categories ADD ct_length_metric TEXT;",
                            "DROP VIEW baby_sizes_all;",
                            "CREATE VIEW IF NOT EXISTS baby_sizes_all AS " +
                                    " SELECT baby_size_categories._id AS _id, " +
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
                    }) {
                // The four new ct_ columns are NULL on existing categories until this command
                // refreshes the baby-size data.
                @Override
                public boolean postExecute(Context context) {
                    // Fetch new fields
                    new UpdateBabySizesCommand().submit(context);
                    return true;
                }
            });
            // Highest target. It must equal DATABASE_VERISON for upgrades to reach the current
            // schema. Existing children read ChildrenCount as 1 through the default.
            operations.add(new Operation(
                    43,
                    new String[]{
                            "ALTER TABLE mChild ADD ChildrenCount INTEGER DEFAULT (1);"
                    }
            ));
            // Make sure operations are ordered by version.
            Collections.sort(operations, (op1, op2) -> compareByVersion(op1, op2));
        }

        /**
         * Picks, in list order, each operation whose target satisfies oldVersion < version <=
         * newVersion. For example, oldVersion 36 and newVersion 43 select targets 37 through 43,
         * seven operations. Asking for a range at or above 43 returns an empty list, and
         * applyTransitions then runs nothing.
         */
        public static @NonNull
        List<Operation> getOperationsBetween(
                int oldVersion,
                int newVersion) {
            // The capacity is only a size hint. It must not be negative, so newVersion below
            // oldVersion would make this constructor throw; onUpgrade receives only newVersion
            // greater than oldVersion.
            List<Operation> res = new ArrayList<>(newVersion - oldVersion);
            for (Operation o : operations) {
                int version = o.getVersion();
                // The lower bound is exclusive because a database at oldVersion already has that
                // version's changes. Upgrading from 13 to 15 therefore selects only target 15,
                // since 13 is already applied and 14 has no entry.
                if (version > oldVersion && version <= newVersion) {
                    res.add(o);
                }
            }
            return res;
        }

        /**
         * Ascending by target version, with no tie-break. If two operations shared a version, the
         * stable list sort would keep them in the order they were added.
         */
        public static int compareByVersion(Operation o1, Operation o2) {
            return Integer.compare(o1.getVersion(), o2.getVersion());
        }

    }

    /**
     * Log tag for this helper; it is the fully qualified class name.
     */
    public static final String TAG = WTEDBOpenHelper.class.getName();

    /**
     * File name of the database that SQLiteOpenHelper opens or creates inside the app's storage.
     */
    public static final String DATABASE_NAME = "wte_db_2.db";
    // NOTE: increment database version upon any change to it
    private static final int DATABASE_VERISON = 43;

    /**
     * Passed to each operation's postExecute and, through onPostCreate, to the import commands.
     */
    public final Context context;

    /**
     * Opens at the current schema version, which makes the framework run onCreate or onUpgrade as
     * needed.
     */
    public WTEDBOpenHelper(Context context) {
        this(context, DATABASE_VERISON);
    }

    /**
     * A version lower than the one stored in the file leads to onDowngrade, which rethrows the
     * framework's refusal. A version above 43 leads to onUpgrade, which finds no operation to run,
     * so only the stored number changes.
     */
    public WTEDBOpenHelper(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
        this.context = context;
    }

    /**
     * Never returns normally. It records a non-fatal crash report and then throws SQLException
     * carrying the message and cause, which may be null. Callers place it where a return would
     * otherwise be needed, relying on it to stop control flow.
     */
    public static void logAndThrow(String message, Throwable t) {
        // Log non fatal exception
        Log.crashlytics(TAG, message, t);
        throw new SQLException(message, t);
    }

    /**
     * Runs the given operations in list order, each as its SQL followed by its hook, and stops at
     * the first failure by throwing. Called from onUpgrade inside the framework's transaction, so
     * a throw rolls back every operation in the batch, not just the failing one, and the stored
     * version stays as it was.
     */
    public final void applyTransitions(String tag, SQLiteDatabase db, List<Operation> operations) {
        for (Operation op : operations) {
            try {
                String[] statements = op.getStatements();
                for (String sql : statements) {
                    // Each array element is passed to execSQL as one statement. That is why the
                    // migrations keep every ALTER, CREATE and DROP as its own element and never
                    // join them with semicolons.
                    db.execSQL(sql);
                }
            } catch (Throwable t) {
                // The message names the tag and the operation's version, which toString supplies,
                // so the crash report shows which step failed. This throw also means the hook of a
                // failed operation never runs.
                logAndThrow("Error while applying " + tag + ", " + op, t);
            }
            try {
                // Local post-migration hook
                if (!op.postExecute(this.context)) {
                    // This exception is thrown inside the try, so the catch below also catches it.
                    // A false return is then logged twice, and the SQLException that leaves this
                    // method is the post-execute one, with the abort as its cause.
                    logAndThrow("Abort transition " + tag + ", " + op, null);
                }
            } catch (Throwable t) {
                logAndThrow("Error while applying post execute " + tag + ", " + op, t);
            }
        }
    }

    /**
     * Both settings apply to the current connection only and are not stored in the file, which is
     * why onOpen applies them on every open. foreign_keys makes the ON DELETE CASCADE clauses take
     * effect. With recursive_triggers on, rows that REPLACE conflict resolution deletes also fire
     * delete triggers.
     */
    public void applyPragmas(SQLiteDatabase db) {
        db.execSQL("PRAGMA recursive_triggers='ON'");
        // Enable foreign key constraints (ON DELETE CASCADE)
        db.execSQL("PRAGMA foreign_keys='ON'");
    }

    /**
     * Runs only when the file has no schema yet, that is, stored version 0. It builds the
     * version-43 schema directly and never replays Migrations. Each change to a migration's
     * resulting schema must therefore be repeated here by hand, or fresh and upgraded databases
     * will differ.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        applyPragmas(db);
        // Email is UNIQUE ON CONFLICT REPLACE, so inserting a user with an existing Email deletes
        // the old row and inserts a new one with a new _id.
        db.execSQL("CREATE TABLE mUser (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "sUserId INTEGER, " +
                "sUserUid TEXT, " +
                "Email VARCHAR(100) NOT NULL, " +
                "Birthdate DATETIME, " +
                "DateCreated DATETIME, " +
                "Gender CHAR(1), " +
                "ScreenName VARCHAR(128), " +
                "Zip VARCHAR(15), " +
                "PostalCode VARCHAR(15), " +
                "IsTryingToGetPregnant BOOL DEFAULT(0), " +
                "IsFirstTimeMom BOOL DEFAULT(0), " +
                "mSyncStatusId INTEGER DEFAULT(0), " +
                "FirstName VARCHAR(128)," +
                "LastName VARCHAR(128)," +
                "AddressStatus INTEGER DEFAULT(-1), " +
                "Address1 TEXT, " +
                "Address2 TEXT, " +
                "City TEXT, " +
                "State TEXT, " +
                "UNIQUE (Email) ON CONFLICT REPLACE)");
        // Only the sUserId and sUserUid indexes are created for mUser; USER_EMAIL is never used in
        // this class.
        db.execSQL(TableIndex.USER_S_USER_ID.createIndexSql());
        db.execSQL(TableIndex.USER_S_USER_UID.createIndexSql());

        // Every child row needs an mUser row through mUserId, and it cascades away with that user.
        // mChild is created after mUser, so the referenced table already exists.
        db.execSQL("CREATE TABLE mChild (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "mUserId INTEGER NOT NULL, " +
                "sProfileMemberId INTEGER, " +
                "sProfileMemberUid TEXT," +
                "sPregnancyUid TEXT," +
                "Name VARCHAR(50), " +
                "Birthdate DATETIME, " +
                "Gender CHAR(1), " +
                "IsActive BOOL DEFAULT (1), " +
                "HasReportedBirth BOOL DEFAULT (0), " +
                "DateCreated DATETIME, " +
                "DateModified DATETIME, " +
                "mSyncStatusId INTEGER DEFAULT(0), " +
                "IsTryingToGetPregnant BOOL DEFAULT(0), " +
                "IsFirstTimeParent BOOL DEFAULT(0), " +
                "Relationship INTEGER DEFAULT(0), " +
                "BirthExperience INTEGER DEFAULT(0), " +
                "IsUserReportedBirth BOOL DEFAULT (0), " +
                "BirthdateExpected DATETIME, " +
                "ChildrenCount INTEGER DEFAULT(1), " +
                "FOREIGN KEY(mUserId) REFERENCES mUser(_id) " +
                "ON DELETE CASCADE)");
        // Four single-column indexes, matching the CHILD_ constants. Of these, only
        // CHILD_S_CHILD_UID also appears in Migrations, in migration 22.
        db.execSQL(TableIndex.CHILD_S_CHILD_ID.createIndexSql());
        db.execSQL(TableIndex.CHILD_S_CHILD_UID.createIndexSql());
        db.execSQL(TableIndex.CHILD_M_USER_ID.createIndexSql());
        db.execSQL(TableIndex.CHILD_IS_ACTIVE.createIndexSql());

        // Built from the same TableSql text that migration 4 uses, so both paths give the same
        // history table.
        db.execSQL(TableSql.historyTable);
        db.execSQL(TableIndex.HISTORY_CREATED_DATE.createIndexSql());

        db.execSQL("CREATE TABLE ts_articles (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT," +
                "description TEXT," +
                "content TEXT," +
                "image_name TEXT," +
                "week_icon TEXT," +
                "url_part TEXT NOT NULL," +
                "import_hashcode TEXT," +
                "headline TEXT," +
                "UNIQUE (url_part) ON CONFLICT REPLACE" +
                ")");
        db.execSQL(TableIndex.TESTS_SCREENING_ARTICLES_URL_PART.createIndexSql());

        db.execSQL("CREATE TABLE ts_notifications (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "notification_article_id INTEGER NOT NULL," +
                "notification_text TEXT," +
                "notification_day INTEGER NOT NULL," +
                "notification_import_hashcode TEXT," +
                "FOREIGN KEY(notification_article_id) REFERENCES ts_articles(_id)" +
                " ON DELETE CASCADE" +
                ")");
        db.execSQL(TableIndex.TESTS_SCREENING_NOTIFICATIONS_NOTIFICATION_DAY.createIndexSql());

        db.execSQL("CREATE TABLE com_joined_groups (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id INTEGER NOT NULL, " +
                "guid TEXT NOT NULL, " +
                "item_type TEXT NOT NULL, " +
                "title TEXT NOT NULL, " +
                "description TEXT, " +
                "link TEXT NOT NULL, " +
                "is_public BOOLEAN DEFAULT (1), " +
                "icon_url TEXT, " +
                "last_post_date DATETIME, " +
                "messages_count INTEGER, " +
                "members_count INTEGER, " +
                "state INTEGER NOT NULL, " +
                "import_hashcode TEXT, " +
                "FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                "ON DELETE CASCADE" +
                ")");
        db.execSQL(TableIndex.GROUPS_JOINED_STATE.createIndexSql());

        db.execSQL("CREATE TABLE com_bookmarked_topics (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id INTEGER NOT NULL, " +
                "guid TEXT NOT NULL, " +
                "uid TEXT, " +
                "item_type TEXT NOT NULL, " +
                "group_guid TEXT NOT NULL, " +
                "title TEXT NOT NULL," +
                "group_title TEXT NOT NULL," +
                "link TEXT NOT NULL, " +
                "is_pinned BOOLEAN DEFAULT (1), " +
                "is_archived BOOLEAN DEFAULT (0), " +
                "last_updated_date DATETIME, " +
                "posts_count INTEGER, " +
                "author_guid TEXT NOT NULL, " +
                "author_name TEXT NOT NULL, " +
                "author_avatar_url TEXT, " +
                "author_role INTEGER DEFAULT(0), " +
                "state INTEGER NOT NULL, " +
                "import_hashcode TEXT, " +
                "FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                "ON DELETE CASCADE" +
                ")");
        db.execSQL(TableIndex.TOPICS_BOOKMARKED_STATE.createIndexSql());

        // Uses the shape that already includes root_position and reply_position, so migration 16
        // has no counterpart here.
        db.execSQL(TableSql.discussionLastPositionWithRoot);
        db.execSQL(TableIndex.DISCUSSION_LAST_VISITED_POSITION_CREATED_DATE.createIndexSql());

        // Built from videoHistory, which has the same text as the videoHistoryCurrent that
        // migration 38 uses. The deprecated video_id index is not created.
        db.execSQL(TableSql.videoHistory);

        db.execSQL("CREATE TABLE article_feedback (" +
                "user_id INTEGER NOT NULL, " +
                "article_id TEXT NOT NULL, " +
                "vote_result INTEGER NOT NULL, " +
                "date_feedback_voted DATETIME, " +
                "FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                "ON DELETE CASCADE, " +
                "UNIQUE (article_id,user_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE com_ignored_users (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id INTEGER NOT NULL, " +
                "author_guid TEXT NOT NULL, " +
                "author_name TEXT NOT NULL, " +
                "author_avatar_url TEXT, " +
                "state INTEGER NOT NULL, " +
                "import_hashcode TEXT, " +
                "FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                "ON DELETE CASCADE" +
                ")");
        db.execSQL(TableIndex.USERS_IGNORED.createIndexSql());

        // Created before baby_size_categories, whose week foreign key references this table's _id.
        db.execSQL("CREATE TABLE baby_sizes (" +
                "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, " +
                "weight_imperial TEXT, " +
                "weight_metric TEXT, " +
                "length_imperial TEXT, " +
                "length_metric TEXT)");
        db.execSQL("CREATE TABLE baby_size_categories (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "week INTEGER NOT NULL, " +
                "ct_type TEXT NOT NULL, " +
                "ct_name TEXT, " +
                "ct_prefix TEXT, " +
                "ct_reg_prefix TEXT, " +
                "ct_object TEXT, " +
                "ct_icon_url TEXT, " +
                "ct_order INTEGER, " +
                "ct_sponsored BOOL DEFAULT (0), " +
                "ct_weight_imperial TEXT, " +
                "ct_weight_metric TEXT, " +
                "ct_length_imperial TEXT, " +
                "ct_length_metric TEXT, " +
                " FOREIGN KEY(week) REFERENCES baby_sizes(_id) " +
                "ON DELETE CASCADE, " +
                " UNIQUE (week, ct_type) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE baby_size_category_sponsors (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "cts_type TEXT NOT NULL, " +
                "cts_name TEXT NOT NULL, " +
                "cts_attr_text TEXT, " +
                "cts_logo_url TEXT, " +
                "cts_enabled BOOL DEFAULT (1), " +
                " UNIQUE (cts_type) ON CONFLICT REPLACE)");
        // Same column list as the view migration 42 creates. Both LEFT JOINs keep weeks that have
        // no categories and categories that have no sponsor, filling the missing side with NULLs.
        db.execSQL("CREATE VIEW IF NOT EXISTS baby_sizes_all AS " +
                " SELECT baby_size_categories._id AS _id, " +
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
                "ON baby_size_categories.ct_type=baby_size_category_sponsors.cts_type");
        // Kept in the fresh schema, so databases created here match those that went through
        // migration 22.
        db.execSQL(TableSql.verificationCodes);

        db.execSQL("CREATE TABLE com_reported_messages (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id INTEGER NOT NULL, " +
                "message_id TEXT NOT NULL, " +
                "state INTEGER NOT NULL, " +
                " FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                "ON DELETE CASCADE, " +
                " UNIQUE (user_id, message_id) ON CONFLICT REPLACE)");
        db.execSQL(TableIndex.REPORTED_MESSAGES.createIndexSql());

        db.execSQL("CREATE TABLE com_due_date_groups (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id INTEGER NOT NULL, " +
                "due_date  DATETIME, " +
                "state INTEGER NOT NULL, " +
                " FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                "ON DELETE CASCADE, " +
                " UNIQUE (user_id, due_date) ON CONFLICT REPLACE)");
        db.execSQL(TableIndex.DUE_DATE_GROUPS.createIndexSql());

        db.execSQL("CREATE TABLE pregnancy_weekly_notifications (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "week INTEGER NOT NULL, " +
                "title TEXT, " +
                "body TEXT, " +
                "image_url TEXT, " +
                "import_hashcode TEXT, " +
                "UNIQUE (week) ON CONFLICT REPLACE)");
        db.execSQL(TableIndex.PREGNANCY_WEEKLY_NOTIFICATIONS_WEEK.createIndexSql());

        // Same definition as migration 30: cascading only through child_local_id, with indexes on
        // user_id and child_local_id.
        db.execSQL("CREATE TABLE memory_records (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id INTEGER NOT NULL, " +
                "memory_uid TEXT, " +
                "child_local_id INTEGER, " +
                "time_of_loss DATETIME, " +
                "memory_name TEXT, " +
                "date_to_remember DATETIME, " +
                "is_healing_active BOOL DEFAULT (1), " +
                "is_memory_enabled BOOL DEFAULT (0), " +
                "is_user_healing_reported BOOL DEFAULT (0), " +
                "is_user_memory_reported BOOL DEFAULT (0), " +
                "date_created DATETIME, " +
                "date_modified DATETIME, " +
                "sync_status INTEGER DEFAULT(0), " +
                "FOREIGN KEY(child_local_id) REFERENCES mChild(_id) " +
                "ON DELETE CASCADE)");
        db.execSQL(TableIndex.MEMORY_RECORDS_USER_ID.createIndexSql());
        db.execSQL(TableIndex.MEMORY_RECORDS_CHILD_LOCAL_ID.createIndexSql());
        // Created after both memory_records and mChild exist, since the view reads columns from
        // both.
        db.execSQL("CREATE VIEW memory_records_merged AS " +
                "SELECT memory_records._id AS _id, " +
                "user_id, " +
                "memory_uid, " +
                "child_local_id, " +
                "mChild.sPregnancyUid AS pregnancy_uid, " +
                "mChild.sProfileMemberUid AS child_uid, " +
                "time_of_loss, " +
                "memory_name, " +
                "date_to_remember, " +
                "is_healing_active, " +
                "is_memory_enabled, " +
                "is_user_healing_reported, " +
                "is_user_memory_reported, " +
                "date_created, " +
                "date_modified, " +
                "sync_status " +
                "FROM memory_records " +
                "LEFT JOIN mChild ON memory_records.child_local_id=mChild._id");

        db.execSQL("CREATE TABLE survey_views (" +
                "user_id INTEGER NOT NULL, " +
                "survey_id TEXT NOT NULL, " +
                "date_viewed DATETIME, " +
                "FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                "ON DELETE CASCADE)");
        db.execSQL(TableIndex.SURVEY_VIEWS_SURVEY_ID.createIndexSql());

        db.execSQL("CREATE TABLE com_nl_subscriptions (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id INTEGER NOT NULL, " +
                "nl_uid TEXT NOT NULL, " +
                "state INTEGER NOT NULL, " +
                " FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                "ON DELETE CASCADE, " +
                " UNIQUE (user_id, nl_uid) ON CONFLICT REPLACE)");
        db.execSQL(TableIndex.NEWSLETTER_SUBSCRIPTIONS.createIndexSql());

        db.execSQL("CREATE TABLE trying_to_conceive (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id INTEGER NOT NULL, " +
                "date_start DATETIME, " +
                "is_active BOOL DEFAULT (1), " +
                "conception_type INTEGER DEFAULT(0), " +
                "sync_status INTEGER DEFAULT(0), " +
                "FOREIGN KEY(user_id) REFERENCES mUser(_id) " +
                "ON DELETE CASCADE)");
        db.execSQL(TableIndex.TRYING_TO_CONCEIVE_USER_ID.createIndexSql());

        db.execSQL("CREATE TABLE pregnancy_additional_notifications (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "week INTEGER NOT NULL, " +
                "day INTEGER NOT NULL, " +
                "title TEXT, " +
                "body TEXT, " +
                "content_link TEXT, " +
                "video_id TEXT, " +
                "video_provider TEXT, " +
                "import_hashcode TEXT, " +
                " UNIQUE (week, day) ON CONFLICT REPLACE)");
        db.execSQL(TableIndex.PREGNANCY_ADDITIONAL_NOTIFICATIONS_WEEK.createIndexSql());
        db.execSQL(TableIndex.PREGNANCY_ADDITIONAL_NOTIFICATIONS_DAY.createIndexSql());

        db.execSQL("CREATE TABLE parenting_notifications (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "month INTEGER NOT NULL, " +
                "week INTEGER NOT NULL, " +
                "day INTEGER NOT NULL, " +
                "title TEXT, " +
                "body TEXT, " +
                "content_link TEXT, " +
                "video_id TEXT, " +
                "video_provider TEXT, " +
                "tracking_topic TEXT, " +
                "import_hashcode TEXT, " +
                " UNIQUE (month, week, day) ON CONFLICT REPLACE)");
        // A fired notification is recorded once per child; a later insert for the same key is
        // ignored, so date_fired keeps its first value.
        db.execSQL("CREATE TABLE parenting_notification_history (" +
                "child_id INTEGER NOT NULL, " +
                "notification_key TEXT NOT NULL, " +
                "date_fired DATETIME, " +
                "FOREIGN KEY(child_id) REFERENCES mChild(_id) " +
                "ON DELETE CASCADE, " +
                "UNIQUE (child_id, notification_key) ON CONFLICT IGNORE)");

        // Metrics and events reference feeding_activity(_id), so deleting an activity removes its
        // metrics and events, and deleting its user or child removes the activity.
        db.execSQL("CREATE TABLE feeding_activity (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_local_id INTEGER NOT NULL, " +
                "child_local_id INTEGER, " +
                "app_session_uid TEXT, " +
                "activity_uid TEXT, " +
                "end_event_uid TEXT, " +
                "activity_type INTEGER NOT NULL, " +
                "date_start DATETIME, " +
                "date_end DATETIME, " +
                "date_modify DATETIME, " +
                "notes TEXT, " +
                "import_hashcode TEXT, " +
                "op INTEGER NOT NULL, " +
                "FOREIGN KEY(user_local_id) REFERENCES mUser(_id) " +
                "ON DELETE CASCADE, " +
                "FOREIGN KEY(child_local_id) REFERENCES mChild(_id) " +
                "ON DELETE CASCADE " +
                ")");
        db.execSQL("CREATE TABLE feeding_metrics (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "activity_local_id INTEGER NOT NULL, " +
                "metric_type INTEGER NOT NULL, " +
                "metric_value TEXT NOT NULL, " +
                "FOREIGN KEY(activity_local_id) REFERENCES " +
                "feeding_activity(_id) " +
                "ON DELETE CASCADE " +
                ")");
        db.execSQL("CREATE TABLE feeding_events (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "activity_local_id INTEGER NOT NULL, " +
                "event_type INTEGER NOT NULL, " +
                "event_uid TEXT, " +
                "date_created DATETIME, " +
                "event_snapshot TEXT NOT NULL, " +
                "FOREIGN KEY(activity_local_id) REFERENCES " +
                "feeding_activity(_id) " +
                "ON DELETE CASCADE " +
                ")");
        // One row per activity, with that activity's metric types and values each concatenated
        // with "|". An activity with metrics (1, "120") and (2, "5") shows "1|2" and "120|5". An
        // activity without metrics gets one row with NULL in both merged columns, because the LEFT
        // JOIN supplies only NULLs and GROUP_CONCAT skips them.
        db.execSQL("CREATE VIEW feeding_merged AS " +
                "SELECT feeding_activity._id, " +
                "user_local_id, " +
                "child_local_id, " +
                "app_session_uid, " +
                "activity_uid, " +
                "end_event_uid, " +
                "activity_type, " +
                "date_start, " +
                "date_end, " +
                "date_modify, " +
                "notes, " +
                "import_hashcode, " +
                "op, " +
                "GROUP_CONCAT(metric_type, \"|\") AS merged_metric_types, " +
                "GROUP_CONCAT(metric_value, \"|\") AS merged_metric_values " +
                "FROM feeding_activity LEFT JOIN feeding_metrics " +
                "ON feeding_activity._id=feeding_metrics.activity_local_id " +
                "GROUP BY feeding_activity._id");

        // The last table of the fresh schema, matching migration 40 with one snapshot per (type,
        // ref_id).
        db.execSQL("CREATE TABLE consent_snapshots (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "type INTEGER NOT NULL, " +
                "ref_id INTEGER, " +
                "snapshot TEXT, " +
                "timestamp DATETIME, " +
                " UNIQUE (type, ref_id) ON CONFLICT REPLACE)");

        {
            // Runs only after every table exists, because the commands fill ts_articles, baby
            // sizes and the notification tables. It is still inside onCreate, so a throw here also
            // rolls back the new schema, and onCreate runs again on the next open.
            onPostCreate(this.context);
        }
    }

    /**
     * Submits the five import commands in a fixed order and wraps any Throwable from them in a
     * logged SQLException through logAndThrow. Compared with the upgrade hooks, it adds a
     * baby-size import and has no UpdateBabySizesCommand.
     */
    public void onPostCreate(Context context) {
        try {
            new SaveTestsScreeningCommand().submit(context);
            new SaveBabySizesLocalConfigCommand().submit(context);
            new SavePregnancyWeeklyNotificationsLocalConfigCommand().submit(context);
            new SavePregnancyAdditionalNotificationsLocalConfigCommand().submit(context);
            new SaveParentingNotificationsLocalConfigCommand().submit(context);
        } catch (Throwable t) {
            logAndThrow("Post create error", t);
        }
    }

    /**
     * Called by the framework only when the stored version is below the requested one. The tag
     * carries both numbers so a failure report shows the attempted range, for example "Upgrade
     * database from 36 to 43".
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        applyTransitions(
                String.format(Locale.US, "Upgrade database from %d to %d", oldVersion, newVersion),
                db,
                Migrations.getOperationsBetween(oldVersion, newVersion)
        );
    }

    /**
     * The base implementation throws to refuse any downgrade. The catch only adds a non-fatal
     * report before the same exception continues.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            super.onDowngrade(db, oldVersion, newVersion);
        } catch (Throwable t) {
            Log.crashlytics(TAG, String.format(Locale.US,
                    "Downgrade database from %d to %d is not allowed", oldVersion, newVersion), t);
            // Rethrowing the caught Throwable needs no throws clause: the try can throw only
            // unchecked exceptions, and Java's precise rethrow keeps that type.
            throw t;
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Set database pragmas
        applyPragmas(db);
    }
}
