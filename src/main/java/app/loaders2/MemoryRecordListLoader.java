package app.loaders2;

import android.content.Context;
import android.database.Cursor;

import com.zennezo.utils.ConvertingCursorLoader;
import com.zennezo.utils.restorerecords.MemoryRecordCursorHelper;
import com.zennezo.utils.SortComparator;

import java.util.ArrayList;
import java.util.Collections;

import app.ads2.MemoryRecord;
import app.sync2.MemoryRecordsMerged;

/**
 * Loader for a list of memory records matching the selection provided in this loader.
 */
public final class MemoryRecordListLoader extends ConvertingCursorLoader {
    public static final SortComparator SORT_ORDER = new SortComparator(6);

    public final long userId;
    /**
     * Set before loading. When false, records keep the provider's order, because the query passes
     * no sort order.
     */
    public boolean sorted;

    /**
     * Convenience constructor.
     *
     * @param context for accessing resources.
     * @param userId  user id these memory records to be loaded for.
     * @param selection the selection
     * @param selectionArgs arguments to be used when querying data
     */
    public MemoryRecordListLoader(
            Context context,
            long userId,
            String selection,
            String[] selectionArgs
    ) {
        super(
                context,
                MemoryRecordsMerged.CONTENT_URI,
                MemoryRecordCursorHelper.COLUMNS,
                selection,
                selectionArgs,
                null
        );
        this.userId = userId;
        // Content changes reload the data at most once every 100 ms.
        setUpdateThrottle(100L);
    }

    @Override
    public final Object convertCursor(Cursor c) {
        ArrayList<MemoryRecord> list = new ArrayList<>();
        MemoryRecordCursorHelper reader = new MemoryRecordCursorHelper(c);
        // Every row is read. An empty cursor gives an empty list, never null.
        while (c.moveToNext()) {
            list.add(reader.read(c));
        }
        if (sorted) {
            //noinspection unchecked
            Collections.sort(list, SORT_ORDER);
        }
        return list;
    }
}
