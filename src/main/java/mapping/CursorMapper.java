package mapping;

import android.database.Cursor;

import com.zennezo.utils.restorerecords.RestoreRecord;

/**
 * Reads the cursor's current row into an object through map; its callers also read rows under
 * the names read, fromCursor (also as a data.CursorMapper, as MultiHandler's rows) and (as a {@link RestoreRecord}) fromCursorRow.
 */
public interface CursorMapper<T> extends app.database.CursorMapper<T>, RestoreRecord<T>, data.CursorMapper<T> {

    default T read(Cursor cursor) {
        return map(cursor);
    }

    default T fromCursor(Cursor cursor) {
        return map(cursor);
    }

    @Override
    default T fromCursorRow(Cursor cursor) {
        return map(cursor);
    }
}
