/*
 * Adapts a Cursor to a list adapter: subclasses create and bind the row views, and this class
 * moves the cursor to each row. changeCursor is the single path that swaps cursors. It moves the
 * content and data-set observers from the old cursor to the new one, records the _id column and
 * the dataValid flag that every accessor checks, and then closes the old cursor. Counts, items and
 * ids fall back to 0 or null when no valid cursor is set.
 */
package app.cursor;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.widget.SuggestionsAdapter;

import app.observers.CursorDataObserver;

public abstract class CursorListAdapter
        extends BaseAdapter
        implements Filterable {

    /**
     * True only while changeCursor has installed a non-null cursor, and getView throws when it is
     * false.
     */
    public boolean dataValid;
    public boolean autoRequery;
    public Cursor cursor;
    /**
     * Index of the _id column in the current cursor, or -1 when there is no cursor. getItemId
     * reads row ids from this column.
     */
    public int rowIdColumn;
    public CursorContentObserver changeObserver;
    public CursorDataObserver dataSetObserver;
    public CursorFilter filter;

    @Override
    public final int getCount() {
        if (dataValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public final Object getItem(int position) {
        if (dataValid && cursor != null) {
            // Returns the cursor itself moved to the row, so the item holds only until the cursor
            // moves again.
            cursor.moveToPosition(position);
            return cursor;
        } else {
            return null;
        }
    }

    @Override
    public final long getItemId(int position) {
        // A row the cursor cannot reach gives id 0 instead of an exception.
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // Unlike getItemId, a failed move is an error here, because binding would otherwise read
        // whatever row the cursor is on.
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        View v;
        if (convertView == null) {
            v = newView(parent);
        } else {
            v = convertView;
        }
        bindView(v, cursor);
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (dataValid) {
            cursor.moveToPosition(position);
            View v;
            if (convertView == null) {
                // New drop-down rows are inflated from SuggestionsAdapter's j and i, so this path
                // needs the adapter to be a SuggestionsAdapter.
                v = ((SuggestionsAdapter) this).j.inflate(((SuggestionsAdapter) this).i, parent, false);
            } else {
                v = convertView;
            }
            bindView(v, cursor);
            return v;
        } else {
            return null;
        }
    }

    public abstract String convertToString(Cursor cursor);

    public abstract View newView(ViewGroup parent);

    public abstract void bindView(View view, Cursor cursor);

    public void changeCursor(Cursor newCursor) {
        Cursor oldCursor = cursor;
        // Passing the current cursor again changes nothing, and because oldCursor is cleared, the
        // cursor is not closed.
        if (newCursor == oldCursor) {
            oldCursor = null;
        } else {
            if (oldCursor != null) {
                CursorContentObserver observer = changeObserver;
                // The observers are taken off the old cursor before it is closed below.
                if (observer != null) oldCursor.unregisterContentObserver(observer);
                CursorDataObserver dsObserver = dataSetObserver;
                if (dsObserver != null) oldCursor.unregisterDataSetObserver(dsObserver);
            }
            cursor = newCursor;
            if (newCursor != null) {
                CursorContentObserver observer = changeObserver;
                if (observer != null) newCursor.registerContentObserver(observer);
                CursorDataObserver dsObserver = dataSetObserver;
                if (dsObserver != null) newCursor.registerDataSetObserver(dsObserver);
                // getColumnIndexOrThrow throws if the new cursor has no _id column.
                rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
                dataValid = true;
                // notify the observers about the new cursor
                notifyDataSetChanged();
            } else {
                rowIdColumn = -1;
                dataValid = false;
                // notify the observers about the lack of a data set
                notifyDataSetInvalidated();
            }
        }
        if (oldCursor != null) {
            // The old cursor is closed last, after the listeners have been told about the new data
            // or the lack of it.
            oldCursor.close();
        }
    }

    @Override
    public final Filter getFilter() {
        // The filter is created on first use and reused afterwards.
        if (filter == null) {
            CursorFilter cursorFilter = new CursorFilter();
            cursorFilter.adapter = this;
            filter = cursorFilter;
        }
        return filter;
    }
}
