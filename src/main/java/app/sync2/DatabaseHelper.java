/*
 * Creates, opens and upgrades the app's SQLite database (schema version 54) through
 * SQLiteOpenHelper. onCreate builds every table, index and view for a fresh install, then
 * schedules commands and local notification tasks that fill the content tables. onUpgrade does not
 * touch onCreate; it runs the Operation entries from DatabaseMigrations whose version lies in the
 * upgrade range, first their SQL and then their apply(context) step. Recursive triggers and
 * foreign keys are switched on whenever the database is opened, and the many ON DELETE CASCADE
 * clauses depend on that. Create and upgrade failures are logged through CrashLog and rethrown, so
 * the framework's surrounding transaction rolls back and the stored version stays unchanged.
 */
package app.sync2;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennezo.content.commands.LoadDefaultBabySizesCommand;
import com.zennezo.content.commands.SaveScreeningsCommand;

import java.util.ArrayList;
import java.util.Locale;

import app.log.CrashLog;
import app.notifications.AdditionalNotificationsLocalTask;
import app.notifications.LocalParentingNotificationsTask;
import app.notifications.LocalPostRegNotificationsTask;
import app.notifications.WeeklyNotificationsLocalTask;

/**
 * Manages the application's database.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept so that onCreate can schedule its follow-up work and each migration's apply step gets a
     * Context.
     */
    public final Context context;

    /**
     * Constructor.
     *
     * @param context the context.
     */
    public DatabaseHelper(Context context) {
        // Raising 54 makes the framework call onUpgrade with the stored and new versions. A schema
        // change therefore needs a matching Operation in DatabaseMigrations for existing installs,
        // and the same change here in onCreate for fresh installs.
        super(context, "wte_db_2.db", null, 54);
        this.context = context;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {

        db.execSQL("PRAGMA recursive_triggers='ON'");
        db.execSQL("PRAGMA foreign_keys='ON'");

        // UNIQUE(Email) ON CONFLICT REPLACE makes a second insert with an existing email delete
        // the old row and insert the new one instead of failing. The new row gets a fresh
        // AUTOINCREMENT _id unless one is supplied.
        db.execSQL("CREATE TABLE mUser (_id INTEGER PRIMARY KEY AUTOINCREMENT, sUserId INTEGER, sUserUid TEXT, Email VARCHAR(100) NOT NULL, Birthdate DATETIME, DateCreated DATETIME, Gender CHAR(1), ScreenName VARCHAR(128), Zip VARCHAR(15), PostalCode VARCHAR(15), IsTryingToGetPregnant BOOL DEFAULT(0), IsFirstTimeMom BOOL DEFAULT(0), mSyncStatusId INTEGER DEFAULT(0), FirstName VARCHAR(128),LastName VARCHAR(128),AddressStatus INTEGER DEFAULT(-1), Address1 TEXT, Address2 TEXT, City TEXT, State TEXT, StateOfResidence TEXT, CountryOfOrigin TEXT, BodyToneId TEXT, UNIQUE (Email) ON CONFLICT REPLACE)");
        db.execSQL(SqlIndexDefinition.USER_S_USER_ID.createIndexSql());
        db.execSQL(SqlIndexDefinition.USER_S_USER_UID.createIndexSql());

        // Each child belongs to an mUser row, and deleting that user removes its children. Through
        // their own foreign keys, this also reaches memory_records and
        // parenting_notification_history.
        db.execSQL("CREATE TABLE mChild (_id INTEGER PRIMARY KEY AUTOINCREMENT, mUserId INTEGER NOT NULL, sProfileMemberId INTEGER, sProfileMemberUid TEXT,sPregnancyUid TEXT,Name VARCHAR(50), Birthdate DATETIME, Gender CHAR(1), IsActive BOOL DEFAULT (1), HasReportedBirth BOOL DEFAULT (0), DateCreated DATETIME, DateModified DATETIME, mSyncStatusId INTEGER DEFAULT(0), IsTryingToGetPregnant BOOL DEFAULT(0), IsFirstTimeParent BOOL DEFAULT(0), Relationship INTEGER DEFAULT(0), BirthExperience INTEGER DEFAULT(0), IsUserReportedBirth BOOL DEFAULT (0), BirthdateExpected DATETIME, ChildrenCount INTEGER DEFAULT(1), FetalToneId TEXT, FOREIGN KEY(mUserId) REFERENCES mUser(_id) ON DELETE CASCADE)");
        db.execSQL(SqlIndexDefinition.CHILD_S_CHILD_ID.createIndexSql());
        db.execSQL(SqlIndexDefinition.CHILD_S_CHILD_UID.createIndexSql());
        db.execSQL(SqlIndexDefinition.CHILD_M_USER_ID.createIndexSql());
        db.execSQL(SqlIndexDefinition.CHILD_IS_ACTIVE.createIndexSql());

        db.execSQL(DatabaseSchema.CREATE_HISTORY_TABLE);
        db.execSQL(SqlIndexDefinition.HISTORY_CREATED_DATE.createIndexSql());

        // url_part is the article's natural key, and re-importing the same url_part replaces the
        // stored row.
        db.execSQL("CREATE TABLE ts_articles (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,description TEXT,content TEXT,image_name TEXT,week_icon TEXT,url_part TEXT NOT NULL,import_hashcode TEXT,headline TEXT,UNIQUE (url_part) ON CONFLICT REPLACE)");
        db.execSQL(SqlIndexDefinition.TESTS_SCREENING_ARTICLES_URL_PART.createIndexSql());

        // Each notification points at a ts_articles row and is deleted with it. notification_day
        // is indexed for lookups by day.
        db.execSQL("CREATE TABLE ts_notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, notification_article_id INTEGER NOT NULL,notification_text TEXT,notification_day INTEGER NOT NULL,notification_import_hashcode TEXT,FOREIGN KEY(notification_article_id) REFERENCES ts_articles(_id) ON DELETE CASCADE)");
        db.execSQL(SqlIndexDefinition.TESTS_SCREENING_NOTIFICATIONS_NOTIFICATION_DAY.createIndexSql());

        // Joined groups are stored per local user and removed when that user row is deleted. The
        // indexed state column tracks each entry's local status.
        db.execSQL("CREATE TABLE com_joined_groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, guid TEXT NOT NULL, item_type TEXT NOT NULL, title TEXT NOT NULL, description TEXT, link TEXT NOT NULL, is_public BOOLEAN DEFAULT (1), icon_url TEXT, last_post_date DATETIME, messages_count INTEGER, members_count INTEGER, state INTEGER NOT NULL, import_hashcode TEXT, FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE)");
        db.execSQL(SqlIndexDefinition.GROUPS_JOINED_STATE.createIndexSql());

        // Bookmarked topics follow the same per-user pattern as joined groups, with an indexed
        // state column and cascade deletion.
        db.execSQL("CREATE TABLE com_bookmarked_topics (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, guid TEXT NOT NULL, uid TEXT, item_type TEXT NOT NULL, group_guid TEXT NOT NULL, title TEXT NOT NULL,group_title TEXT NOT NULL,link TEXT NOT NULL, is_pinned BOOLEAN DEFAULT (1), is_archived BOOLEAN DEFAULT (0), last_updated_date DATETIME, posts_count INTEGER, author_guid TEXT NOT NULL, author_name TEXT NOT NULL, author_avatar_url TEXT, author_role INTEGER, state INTEGER NOT NULL, import_hashcode TEXT, FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE)");
        db.execSQL(SqlIndexDefinition.TOPICS_BOOKMARKED_STATE.createIndexSql());

        db.execSQL(DatabaseSchema.CREATE_DISCUSSION_LAST_POSITION_TABLE_WITH_ROOT);
        db.execSQL(SqlIndexDefinition.DISCUSSION_LAST_VISITED_POSITION_CREATED_DATE.createIndexSql());

        db.execSQL(DatabaseSchema.CREATE_VIDEO_HISTORY_TABLE);

        // There is no _id column. UNIQUE(article_id, user_id) keeps one vote per user per article,
        // and a later vote replaces the earlier one.
        db.execSQL("CREATE TABLE article_feedback (user_id INTEGER NOT NULL, article_id TEXT NOT NULL, vote_result INTEGER NOT NULL, date_feedback_voted DATETIME, FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE, UNIQUE (article_id,user_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE com_ignored_users (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, author_guid TEXT NOT NULL, author_name TEXT NOT NULL, author_avatar_url TEXT, state INTEGER NOT NULL, import_hashcode TEXT, FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE)");
        db.execSQL(SqlIndexDefinition.USERS_IGNORED.createIndexSql());

        // _id here is the pregnancy week, which baby_size_categories.week references and the
        // baby_sizes_all view exposes as week. Reloading the same week overwrites its row.
        db.execSQL("CREATE TABLE baby_sizes (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, weight_imperial TEXT, weight_metric TEXT, length_imperial TEXT, length_metric TEXT)");
        // UNIQUE(week, ct_type) allows one category of each type per week, and the newest import
        // wins. The ct_sunset_date default is the smallest 64-bit integer, Long.MIN_VALUE.
        db.execSQL("CREATE TABLE baby_size_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, week INTEGER NOT NULL, ct_type TEXT NOT NULL, ct_name TEXT, ct_prefix TEXT, ct_reg_prefix TEXT, ct_object TEXT, ct_icon_url TEXT, ct_order INTEGER, ct_sponsored BOOL DEFAULT (0), ct_weight_imperial TEXT, ct_weight_metric TEXT, ct_length_imperial TEXT, ct_length_metric TEXT, ct_enabled BOOL DEFAULT (1), ct_sunset_date DATETIME DEFAULT(-9223372036854775808), ct_informational BOOL DEFAULT (0), ct_description TEXT, ct_icon_alt_text TEXT, ct_icon_credit_text TEXT, ct_icon_credit_url TEXT,  FOREIGN KEY(week) REFERENCES baby_sizes(_id) ON DELETE CASCADE,  UNIQUE (week, ct_type) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE baby_size_category_sponsors (_id INTEGER PRIMARY KEY AUTOINCREMENT, cts_type TEXT NOT NULL, cts_name TEXT NOT NULL, cts_attr_text TEXT, cts_logo_url TEXT, cts_enabled BOOL DEFAULT (1),  UNIQUE (cts_type) ON CONFLICT REPLACE)");
        // Both joins are LEFT JOINs, so every week appears even without categories. For example,
        // week 5 with no category rows yields one row whose _id and ct_* columns are null. A
        // category whose ct_type has no sponsor row keeps null cts_* columns.
        db.execSQL("CREATE VIEW IF NOT EXISTS baby_sizes_all AS  SELECT baby_size_categories._id AS _id, baby_sizes._id AS week, weight_imperial, weight_metric, length_imperial, length_metric, ct_type, ct_name, ct_prefix, ct_reg_prefix, ct_object, ct_icon_url, ct_order, ct_sponsored, ct_weight_imperial, ct_weight_metric, ct_length_imperial, ct_length_metric, ct_enabled, ct_sunset_date, ct_informational, ct_description, ct_icon_alt_text, ct_icon_credit_text, ct_icon_credit_url, cts_name, cts_attr_text, cts_logo_url, cts_enabled FROM baby_sizes LEFT JOIN baby_size_categories ON baby_sizes._id=baby_size_categories.week  LEFT JOIN baby_size_category_sponsors ON baby_size_categories.ct_type=baby_size_category_sponsors.cts_type");

        db.execSQL(DatabaseSchema.CREATE_VERIFICATION_CODES_TABLE);

        // UNIQUE(user_id, message_id) keeps one report row per message per user, and re-reporting
        // replaces it.
        db.execSQL("CREATE TABLE com_reported_messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, message_id TEXT NOT NULL, state INTEGER NOT NULL,  FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE,  UNIQUE (user_id, message_id) ON CONFLICT REPLACE)");
        db.execSQL(SqlIndexDefinition.REPORTED_MESSAGES.createIndexSql());

        // Each user has one row per due date, and a repeated due date replaces the existing row.
        db.execSQL("CREATE TABLE com_due_date_groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, due_date  DATETIME, state INTEGER NOT NULL,  FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE,  UNIQUE (user_id, due_date) ON CONFLICT REPLACE)");
        db.execSQL(SqlIndexDefinition.DUE_DATE_GROUPS.createIndexSql());

        // Weekly pregnancy notifications are keyed by week, so importing a week again replaces it.
        db.execSQL("CREATE TABLE pregnancy_weekly_notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, week INTEGER NOT NULL, title TEXT, body TEXT, image_url TEXT, content_link TEXT, import_hashcode TEXT, UNIQUE (week) ON CONFLICT REPLACE)");
        db.execSQL(SqlIndexDefinition.PREGNANCY_WEEKLY_NOTIFICATIONS_WEEK.createIndexSql());

        // user_id here has no foreign key, so only the child link cascades. A record with no
        // child_local_id survives deletion of any child.
        db.execSQL("CREATE TABLE memory_records (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, memory_uid TEXT, child_local_id INTEGER, time_of_loss DATETIME, memory_name TEXT, date_to_remember DATETIME, is_healing_active BOOL DEFAULT (1), is_memory_enabled BOOL DEFAULT (0), is_user_healing_reported BOOL DEFAULT (0), is_user_memory_reported BOOL DEFAULT (0), date_created DATETIME, date_modified DATETIME, sync_status INTEGER DEFAULT(0), FOREIGN KEY(child_local_id) REFERENCES mChild(_id) ON DELETE CASCADE)");
        db.execSQL(SqlIndexDefinition.MEMORY_RECORDS_USER_ID.createIndexSql());
        db.execSQL(SqlIndexDefinition.MEMORY_RECORDS_CHILD_LOCAL_ID.createIndexSql());
        // The view adds the linked child's pregnancy and profile uids. Because of the LEFT JOIN,
        // records without a matching child still appear, with null pregnancy_uid and child_uid.
        db.execSQL("CREATE VIEW memory_records_merged AS SELECT memory_records._id AS _id, user_id, memory_uid, child_local_id, mChild.sPregnancyUid AS pregnancy_uid, mChild.sProfileMemberUid AS child_uid, time_of_loss, memory_name, date_to_remember, is_healing_active, is_memory_enabled, is_user_healing_reported, is_user_memory_reported, date_created, date_modified, sync_status FROM memory_records LEFT JOIN mChild ON memory_records.child_local_id=mChild._id");

        // There is no uniqueness constraint, so each view of the same survey adds another row.
        db.execSQL("CREATE TABLE survey_views (user_id INTEGER NOT NULL, survey_id TEXT NOT NULL, date_viewed DATETIME, FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE)");
        db.execSQL(SqlIndexDefinition.SURVEY_VIEWS_SURVEY_ID.createIndexSql());

        // Newsletter subscriptions are keyed by (user_id, nl_uid). A new state for the same
        // newsletter replaces the old row.
        db.execSQL("CREATE TABLE com_nl_subscriptions (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, nl_uid TEXT NOT NULL, state INTEGER NOT NULL,  FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE,  UNIQUE (user_id, nl_uid) ON CONFLICT REPLACE)");
        db.execSQL(SqlIndexDefinition.NEWSLETTER_SUBSCRIPTIONS.createIndexSql());

        db.execSQL("CREATE TABLE trying_to_conceive (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, date_start DATETIME, is_active BOOL DEFAULT (1), conception_type INTEGER DEFAULT(0), sync_status INTEGER DEFAULT(0), FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE)");
        db.execSQL(SqlIndexDefinition.TRYING_TO_CONCEIVE_USER_ID.createIndexSql());

        // Extra pregnancy notifications are unique per (week, day) and indexed on both columns
        // separately.
        db.execSQL("CREATE TABLE pregnancy_additional_notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, week INTEGER NOT NULL, day INTEGER NOT NULL, title TEXT, body TEXT, content_link TEXT, video_id TEXT, video_provider TEXT, import_hashcode TEXT,  UNIQUE (week, day) ON CONFLICT REPLACE)");
        db.execSQL(SqlIndexDefinition.PREGNANCY_ADDITIONAL_NOTIFICATIONS_WEEK.createIndexSql());
        db.execSQL(SqlIndexDefinition.PREGNANCY_ADDITIONAL_NOTIFICATIONS_DAY.createIndexSql());

        // Parenting notifications are unique per (month, week, day), and a re-import replaces the
        // row for that slot.
        db.execSQL("CREATE TABLE parenting_notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, month INTEGER NOT NULL, week INTEGER NOT NULL, day INTEGER NOT NULL, title TEXT, body TEXT, content_link TEXT, video_id TEXT, video_provider TEXT, tracking_topic TEXT, import_hashcode TEXT,  UNIQUE (month, week, day) ON CONFLICT REPLACE)");

        // ON CONFLICT IGNORE keeps the first record of a notification key for a child. Recording
        // it again leaves the original date_fired in place.
        db.execSQL("CREATE TABLE parenting_notification_history (child_id INTEGER NOT NULL, notification_key TEXT NOT NULL, date_fired DATETIME, FOREIGN KEY(child_id) REFERENCES mChild(_id) ON DELETE CASCADE, UNIQUE (child_id, notification_key) ON CONFLICT IGNORE)");

        db.execSQL(DatabaseSchema.CREATE_FEEDING_ACTIVITY_TABLE);
        db.execSQL(DatabaseSchema.CREATE_FEEDING_METRICS_TABLE);
        db.execSQL(DatabaseSchema.CREATE_FEEDING_EVENTS_TABLE);
        db.execSQL(MergedViewSchemas.FEEDING_MERGED_VIEW_ESCAPED);

        // Consent snapshots hold one row per (type, ref_id), and a newer snapshot replaces the
        // older one.
        db.execSQL("CREATE TABLE consent_snapshots (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL, ref_id INTEGER, snapshot TEXT, timestamp DATETIME,  UNIQUE (type, ref_id) ON CONFLICT REPLACE)");

        db.execSQL(DatabaseSchema.CREATE_JOURNAL_ACTIVITY_TABLE);
        db.execSQL(DatabaseSchema.CREATE_JOURNAL_METRICS_TABLE);
        db.execSQL(DatabaseSchema.CREATE_JOURNAL_EVENTS_TABLE);
        db.execSQL(MergedViewSchemas.JOURNAL_MERGED_VIEW_ESCAPED);

        // This table has no foreign key to mUser, so deleting a user does not cascade to its
        // alarms.
        db.execSQL("CREATE TABLE user_notification_alarms (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, type INTEGER NOT NULL, mode INTEGER NOT NULL, trigger_at_timestamp DATETIME NOT NULL, original_timezone_id TEXT NOT NULL, allowed_week_days_flags INTEGER, repeat_interval_ms INTEGER, notification_fired_date DATETIME, is_enabled BOOL DEFAULT (1), notification_extras_json TEXT )");

        // Symptom notification content: each row carries the rule columns (weeks, record counts,
        // streak) and the text to show.
        db.execSQL("CREATE TABLE symptoms_notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, notification_id INTEGER NOT NULL, symptom_id INTEGER NOT NULL, preg_weeks TEXT, min_records INTEGER, days_passed INTEGER, min_days_streak INTEGER, title TEXT, body TEXT, content_link TEXT, n_order INTEGER, import_hashcode TEXT )");

        // Unlike the parenting and post-registration history tables, this history has no
        // uniqueness constraint.
        db.execSQL("CREATE TABLE symptoms_notifications_history (user_id INTEGER NOT NULL, notification_key TEXT NOT NULL, date_fired DATETIME, FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE )");

        // Post-registration notifications are unique per (notification_type, day).
        db.execSQL("CREATE TABLE post_reg_notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, notification_type INTEGER NOT NULL, day INTEGER NOT NULL, tracking_topic TEXT, title TEXT, body TEXT, content_link TEXT, import_hashcode TEXT,  UNIQUE (notification_type, day) ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE post_reg_notification_history (user_id INTEGER NOT NULL, notification_key TEXT NOT NULL, date_fired DATETIME, FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE, UNIQUE (user_id, notification_key) ON CONFLICT IGNORE)");
        // These steps run only after every table exists. Any Throwable is turned into an
        // SQLException so the whole create is rolled back and retried on the next open, instead of
        // leaving a database with a schema but no seeded content.
        try {
            new SaveScreeningsCommand().schedule(context,
                    SaveScreeningsCommand.ACTION_EXTRA);
            // Schedule load default baby sizes command
            new LoadDefaultBabySizesCommand(false, true)
                    .schedule(context, LoadDefaultBabySizesCommand.ACTION);
            //Schedule local notifications
            new WeeklyNotificationsLocalTask().schedule(context, null);
            new AdditionalNotificationsLocalTask().schedule(context, null);
            new LocalParentingNotificationsTask().schedule(context, null);
            new LocalPostRegNotificationsTask().schedule(context, null);
        } catch (Throwable e) {
            CrashLog.logErrorWithCause("t6.o0", "Post create error", e);
            throw new SQLException("Post create error", e);
        }
    }

    /**
     * The base SQLiteOpenHelper.onDowngrade throws, so every downgrade fails. This override only
     * adds a crash log entry with both versions before rethrowing the same exception.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            super.onDowngrade(db, oldVersion, newVersion);
        } catch (Throwable e) {
            CrashLog.logErrorWithCause(
                    "t6.o0",
                    String.format(Locale.US, "Downgrade database from %d to %d is not allowed",
                            oldVersion, newVersion),
                    e
            );
            throw e;
        }
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Turn on recursive triggers support and foreign keys support
        db.execSQL("PRAGMA recursive_triggers='ON'");
        db.execSQL("PRAGMA foreign_keys='ON'");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The text is used only in the error messages below.
        String version = String.format(Locale.US, "Upgrade database from %d to %d", oldVersion,
                newVersion);

        // newVersion - oldVersion is just a capacity hint, and the list grows if several
        // operations share a version.
        ArrayList<Operation> operations =
                new ArrayList<>(newVersion - oldVersion);
        // Only operations with oldVersion < version <= newVersion are selected. Upgrading 51 to 54
        // picks versions 52, 53 and 54. They run in the order they appear in
        // DatabaseMigrations.migrations, not sorted by version.
        for (Operation operation : DatabaseMigrations.migrations) {
            if (operation.version > oldVersion && operation.version <= newVersion) {
                operations.add(operation);
            }
        }
        // Each operation runs all its SQL first and then its apply step, before the next operation
        // starts. Each apply therefore sees the schema as of its own version.
        for (Operation operation : operations) {
            try {
                for (String table : operation.tables) {
                    db.execSQL(table);
                }
            } catch (Throwable ex) {
                // The first failing statement stops the upgrade. The message includes the
                // operation's string form to identify which migration broke, and throwing rolls
                // back every operation already applied in this upgrade.
                String message = "Error while applying " + version + ", " + operation;
                CrashLog.logErrorWithCause("t6.o0", message, ex);
                throw new SQLException(message, ex);
            }
            try {
                // apply(context) runs only after the operation's SQL succeeded. Its errors are
                // reported separately as post-execute failures and also abort the upgrade.
                operation.apply(context);
            } catch (Throwable ex) {
                String message = "Error while applying post execute " + version + ", " + operation;
                CrashLog.logErrorWithCause("t6.o0", message, ex);
                throw new SQLException(message, ex);
            }
        }
    }

}
