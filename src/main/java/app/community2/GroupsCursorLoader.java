/*
 * Loads groups a page at a time from a content URI. Every query argument goes to PagedCursorLoader
 * unchanged, and createItemReader wraps each cursor in a GroupsCursorHelper to map its rows.
 */
package app.community2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.loaders2.PagedCursorLoader;
import mapper.CursorMapper;

import com.zennezo.utils.restorerecords.GroupsCursorHelper;

public final class GroupsCursorLoader extends PagedCursorLoader {
    public GroupsCursorLoader(
            Context context,
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder,
            int pageNumber,
            int pageSize,
            int preFetchDistance,
            Class dataClass) {
        super(
                context, uri,
                projection, selection,
                selectionArgs, sortOrder,
                pageNumber, pageSize,
                preFetchDistance, dataClass
        );
    }

    @Override
    public final CursorMapper createItemReader(
            Cursor cursor) {
        // A new reader is made for each cursor it is given.
        return new GroupsCursorHelper(cursor);
    }
}
