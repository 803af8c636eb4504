package mapping;

import android.database.Cursor;

/**
 * Reads the cursor's current row into an object through map; its callers also read rows under
 * the names read and fromCursor.
 */
public interface CursorMapper<T> extends app.database.CursorMapper<T> {

    default T read(Cursor cursor) {
        return map(cursor);
    }

    default T fromCursor(Cursor cursor) {
        return map(cursor);
    }
}
