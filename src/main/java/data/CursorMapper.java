package data;

import android.database.Cursor;

/**
 * Reads the cursor's current row into an object.
 */
public interface CursorMapper<T> {

    T fromCursor(Cursor cursor);

    default T mapRow(Cursor cursor) {
        return fromCursor(cursor);
    }
}
