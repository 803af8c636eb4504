package cursors;

import android.database.Cursor;

import com.zennezo.utils.restorerecords.RestoreRecord;

/**
 * Reads the cursor's current row into an object through fromCursor, both as a row reader
 * (data.CursorMapper), as the item reader of the paged loaders (mapper.CursorMapper), as a
 * {@link RestoreRecord} for the loaders and sync code that read rows through fromCursorRow, and as
 * the mapper that UserSyncer.queryObjects reads rows with (app.database.CursorMapper).
 */
public interface CursorMapper<T> extends data.CursorMapper<T>, mapper.CursorMapper<T>, RestoreRecord<T>,
        app.database.CursorMapper<T> {

    @Override
    default T map(Cursor cursor) {
        return fromCursor(cursor);
    }

    @Override
    default T toActivity(Cursor cursor) {
        return fromCursor(cursor);
    }

    @Override
    default T fromCursorRow(Cursor cursor) {
        return fromCursor(cursor);
    }
}
