package helpers;

import android.database.Cursor;

import com.zennezo.utils.restorerecords.RestoreRecord;

/**
 * Creates an object from the cursor's current row; as a {@link RestoreRecord} it serves the code
 * that reads rows through fromCursorRow.
 */
public interface CursorHelper<T> extends RestoreRecord<T> {

    T create(Cursor cursor);

    @Override
    default T fromCursorRow(Cursor cursor) {
        return create(cursor);
    }
}
