package database;

import android.database.Cursor;

/**
 * Reads the cursor's current row into an alarm.
 */
public interface CursorMapper<T> {

    T restoreAlarm(Cursor cursor);
}
