/*
 * Outcome that also carries the cursor behind its value; refresh closes it if still open and drops
 * the reference, so repeated calls do nothing further.
 */
package com.zennezo.utils;

import android.database.Cursor;

public final class CursorResult extends Outcome {

    public Cursor cursor;

    public CursorResult(int code, Exception cause, String location) {
        super(code, cause, location);
    }

    public CursorResult(Object value) {
        super(value);
    }

    @Override
    public void refresh() {
        Cursor cursor = this.cursor;
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        this.cursor = null;
    }
}
