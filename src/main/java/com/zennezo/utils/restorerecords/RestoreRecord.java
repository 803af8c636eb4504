package com.zennezo.utils.restorerecords;

import android.database.Cursor;

/**
 * model object for Database Reading (or Simplified manually mapping) Task
 */
public interface RestoreRecord<T> {
    /**
     * Builds one T from the row the cursor is currently on.
     */
    T fromCursorRow(Cursor c);
}
