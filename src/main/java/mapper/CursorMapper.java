package mapper;

import android.database.Cursor;

/**
 * Reads the cursor's current row into an object (ActivityCursorHelper: a tracker entry; the paged
 * loaders read their items through {@link #read}, the tracker sync's queryCursorObjects through
 * {@link #map}).
 */
public interface CursorMapper<T> extends app.cursor.CursorMapper<T> {

    T toActivity(Cursor cursor);

    default T read(Cursor cursor) {
        return toActivity(cursor);
    }

    @Override
    default T map(Cursor cursor) {
        return toActivity(cursor);
    }
}
