package cursors;

import android.database.Cursor;

/**
 * Reads the cursor's current row into an object through fromCursor, both as a row reader
 * (data.CursorMapper) and as the item reader of the paged loaders (mapper.CursorMapper).
 */
public interface CursorMapper<T> extends data.CursorMapper<T>, mapper.CursorMapper<T> {

    @Override
    default T toActivity(Cursor cursor) {
        return fromCursor(cursor);
    }
}
