package app.sqlite;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The app's name for an open helper of the support SQLite library.
 */
public interface SupportOpenHelper extends SupportSQLiteOpenHelper {
}
