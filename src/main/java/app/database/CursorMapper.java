package app.database;

import android.database.Cursor;

/**
 * Reads the cursor's current row into an object.
 */
public interface CursorMapper<T> {

    T map(Cursor cursor);

    default T readObject(Cursor cursor) {
        return map(cursor);
    }
}
