package cursors;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Null-safe reads of a cursor's current row, as the cursor helpers (restorerecords) and the shallow
 * entry reader use them.
 */
public final class CursorUtils {

    private CursorUtils() {
    }

    /**
     * The column's text, or {@code defaultValue} when the column holds NULL.
     */
    @Nullable
    public static String getString(@NonNull Cursor cursor, int columnIndex, @Nullable String defaultValue) {
        return cursor.isNull(columnIndex) ? defaultValue : cursor.getString(columnIndex);
    }
}
