package mapping;

import android.database.Cursor;

import com.zennezo.utils.restorerecords.RestoreRecord;

/**
 * Reads the cursor's current row into an object; as a {@link RestoreRecord} it serves the loaders
 * and sync code that read rows through fromCursorRow.
 */
public interface CursorMapper<T> extends RestoreRecord<T> {

    T map(Cursor cursor);

    @Override
    default T fromCursorRow(Cursor cursor) {
        return map(cursor);
    }
}
