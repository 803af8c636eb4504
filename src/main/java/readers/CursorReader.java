package readers;

import android.database.Cursor;

/**
 * Reads the row the cursor is on into one item.
 */
public interface CursorReader<T> {
    T read(Cursor cursor);
}
