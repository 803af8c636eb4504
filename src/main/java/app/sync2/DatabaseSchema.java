/*
 * Holds the SQL CREATE TABLE statements for the local database as constants: history, video watch
 * history, discussion positions, verification codes, and paired feeding and journal activity,
 * metric and event tables. Every table with a user column references mUser with ON DELETE CASCADE,
 * and metric and event rows cascade from their activity in turn; SQLite applies these only on
 * connections with foreign keys enabled. UNIQUE rules carry ON CONFLICT clauses, so a duplicate
 * insert replaces the old row or is dropped instead of failing. TextUtils.join builds each UNIQUE
 * column list, for example "guid,item_type".
 */
package app.sync2;

import android.text.TextUtils;

public abstract class DatabaseSchema {

    /**
     * Uniqueness is on guid and item_type only, not user_id, so inserting an existing guid and
     * type replaces the old row even when that row belongs to another user.
     */
    public static final String CREATE_HISTORY_TABLE = "CREATE TABLE history" +
            " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " user_id INTEGER NOT NULL," +
            " guid TEXT NOT NULL," +
            " item_type TEXT NOT NULL," +
            " title TEXT," +
            "desc TEXT," +
            "link TEXT NOT NULL," +
            "icon_url TEXT," +
            "created_at DATETIME NOT NULL," +
            "FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE," +
            " UNIQUE (" + TextUtils.join(",", new String[]{"guid", "item_type"}) + ") ON CONFLICT REPLACE" +
            ")";

    /**
     * Older layout with no _id or provider; ON CONFLICT IGNORE keeps the first row for a user and
     * video id and silently drops repeats.
     */
    public static final String CREATE_VIDEO_HISTORY_TABLE_LEGACY = "CREATE TABLE video_history" +
            " (user_id INTEGER NOT NULL," + " video_id TEXT NOT NULL," +
            " FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE," +
            " UNIQUE (" + TextUtils.join(",", new String[]{"user_id", "video_id"}) + ") ON CONFLICT IGNORE" +
            ")";

    /**
     * The provider joins the unique key, so one video id from two providers gives two rows, while
     * an exact repeat is dropped and the first date_watched stays.
     */
    public static final String CREATE_VIDEO_HISTORY_TABLE_WITH_PROVIDER = "CREATE TABLE video_history" +
            " (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " user_id INTEGER NOT NULL," +
            " video_id TEXT NOT NULL," +
            " video_provider TEXT NOT NULL," +
            " date_watched DATETIME," +
            " FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE," +
            " UNIQUE (" + TextUtils.join(",", new String[]{"user_id", "video_id", "video_provider"}) + ") ON CONFLICT IGNORE" +
            ")";

    /**
     * Alias of the provider layout, so creating the current table runs the same SQL as
     * CREATE_VIDEO_HISTORY_TABLE_WITH_PROVIDER.
     */
    public static final String CREATE_VIDEO_HISTORY_TABLE = CREATE_VIDEO_HISTORY_TABLE_WITH_PROVIDER;

    /**
     * Same as CREATE_DISCUSSION_LAST_POSITION_TABLE plus nullable root_position and
     * reply_position; both create the same table name, so only one can exist in a database.
     */
    public static final String CREATE_DISCUSSION_LAST_POSITION_TABLE_WITH_ROOT = "CREATE TABLE com_discussion_last_position (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " user_id INTEGER NOT NULL," +
            " guid TEXT NOT NULL," +
            " group_type TEXT NOT NULL," +
            " position INTEGER DEFAULT(0)," +
            "root_position INTEGER," +
            "reply_position INTEGER," +
            "created_at DATETIME NOT NULL," +
            "FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE," +
            " UNIQUE (" + TextUtils.join(",", new String[]{"user_id", "guid", "group_type"}) + ") ON CONFLICT REPLACE" +
            ")";

    /**
     * Saving a position again for the same user, guid and group type overwrites the stored row;
     * position is 0 when not given.
     */
    public static final String CREATE_DISCUSSION_LAST_POSITION_TABLE = "CREATE TABLE com_discussion_last_position (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " user_id INTEGER NOT NULL," +
            " guid TEXT NOT NULL," +
            " group_type TEXT NOT NULL," +
            " position INTEGER DEFAULT(0)," +
            "created_at DATETIME NOT NULL," +
            "FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE," +
            " UNIQUE (" + TextUtils.join(",", new String[]{"user_id", "guid", "group_type"}) + ") ON CONFLICT REPLACE" +
            ")";

    /**
     * One code per user, code type and key; a new code for that triple replaces the old row.
     */
    public static final String CREATE_VERIFICATION_CODES_TABLE = "CREATE TABLE verification_codes (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " user_id INTEGER NOT NULL," +
            " code_type INTEGER NOT NULL," +
            " key TEXT NOT NULL," +
            " code TEXT," +
            "date_created DATETIME NOT NULL," +
            "FOREIGN KEY(user_id) REFERENCES mUser(_id) ON DELETE CASCADE," +
            " UNIQUE (" + TextUtils.join(",", new String[]{"user_id", "code_type", "key"}) + ") ON CONFLICT REPLACE" +
            ")";

    /**
     * Columns match CREATE_JOURNAL_ACTIVITY_TABLE exactly, and MergedViewSchemas selects them by
     * name; child_local_id may be null, and when set, deleting the child deletes the activity.
     * There is no unique key, so duplicate activities are kept.
     */
    public static final String CREATE_FEEDING_ACTIVITY_TABLE = "CREATE TABLE feeding_activity (" +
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
            "FOREIGN KEY(user_local_id) REFERENCES mUser(_id) ON DELETE CASCADE, " +
            "FOREIGN KEY(child_local_id) REFERENCES mChild(_id) ON DELETE CASCADE" +
            " )";

    public static final String CREATE_JOURNAL_ACTIVITY_TABLE = "CREATE TABLE journal_activity (" +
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
            "FOREIGN KEY(user_local_id) REFERENCES mUser(_id) ON DELETE CASCADE, " +
            "FOREIGN KEY(child_local_id) REFERENCES mChild(_id) ON DELETE CASCADE" +
            " )";

    /**
     * Many metric rows per activity, each a type with a text value; MergedViewSchemas joins them
     * back into one row per activity.
     */
    public static final String CREATE_FEEDING_METRICS_TABLE = "CREATE TABLE feeding_metrics (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "activity_local_id INTEGER NOT NULL, " +
            "metric_type INTEGER NOT NULL, " +
            "metric_value TEXT NOT NULL, " +
            "FOREIGN KEY(activity_local_id) REFERENCES feeding_activity(_id) ON DELETE CASCADE" +
            " )";

    public static final String CREATE_JOURNAL_METRICS_TABLE = "CREATE TABLE journal_metrics (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "activity_local_id INTEGER NOT NULL, " +
            "metric_type INTEGER NOT NULL, " +
            "metric_value TEXT NOT NULL, " +
            "FOREIGN KEY(activity_local_id) REFERENCES journal_activity(_id) ON DELETE CASCADE" +
            " )";

    /**
     * Each event holds a required text snapshot and is deleted with its activity.
     */
    public static final String CREATE_FEEDING_EVENTS_TABLE = "CREATE TABLE feeding_events (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "activity_local_id INTEGER NOT NULL, " +
            "event_type INTEGER NOT NULL, " +
            "event_uid TEXT, " +
            "date_created DATETIME, " +
            "event_snapshot TEXT NOT NULL, " +
            "FOREIGN KEY(activity_local_id) REFERENCES feeding_activity(_id) ON DELETE CASCADE" +
            " )";

    public static final String CREATE_JOURNAL_EVENTS_TABLE = "CREATE TABLE journal_events (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "activity_local_id INTEGER NOT NULL, " +
            "event_type INTEGER NOT NULL, " +
            "event_uid TEXT, " +
            "date_created DATETIME, " +
            "event_snapshot TEXT NOT NULL, " +
            "FOREIGN KEY(activity_local_id) REFERENCES journal_activity(_id) ON DELETE CASCADE" +
            " )";
}
