package app.loaders2;

import android.content.Context;
import android.database.Cursor;

import com.zennezo.utils.ConvertingCursorLoader;
import com.zennezo.utils.restorerecords.ChildCursorHelper;
import com.zennezo.utils.SortComparator;

import java.util.ArrayList;
import java.util.Collections;

import app.ads2.Child;
import app.sync2.Children;

/**
 * Loader for a list of children matching the selection provided in this loader.
 */
public final class ChildListLoader extends ConvertingCursorLoader {
    public static final SortComparator SORT_ORDER = new SortComparator(5);

    public final long userId;
    /**
     * Set before loading. When false, rows keep the provider's order, because the query gives no
     * sort order.
     */
    public boolean sorted;

    /**
     * Convenience constructor.
     *
     * @param context for accessing resources.
     * @param userId  user id these children to be loaded for.
     * @param selection the selection
     * @param selectionArgs arguments to be used when querying data
     */
    public ChildListLoader(
            Context context,
            long userId,
            String selection,
            String[] selectionArgs
    ) {
        super(context, Children.CONTENT_URI,
                ChildCursorHelper.COLUMNS,
                selection, selectionArgs,
                null);
        this.userId = userId;
        // Content changes reload the data at most once every 100 ms.
        setUpdateThrottle(100L);
    }

    @Override
    public final Object convertCursor(Cursor c) {
        ArrayList<Child> children = new ArrayList<>();
        ChildCursorHelper reader = new ChildCursorHelper(c);
        // Reads every row in cursor order. An empty cursor gives an empty list, never null.
        for (; c.moveToNext(); children.add(reader.read(c)));
        if (sorted) {
            //noinspection unchecked
            Collections.sort(children, SORT_ORDER);
        }
        return children;
    }
}
