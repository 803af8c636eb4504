package com.zennezo.utils;

import android.database.Cursor;

import androidx.annotation.Nullable;

/**
 * A loader response that keeps the cursor its data was converted from. The cursor stays open, with
 * the loader's observer registered on it, until the response is recycled.
 */
public class CursorLoaderResponse<T> extends LoaderResponse<T> {

    @Nullable
    public Cursor cursor;

    public CursorLoaderResponse(@Nullable Cursor cursor, T data) {
        super(data);
        this.cursor = cursor;
    }

    public CursorLoaderResponse(int responseCode, String message, Exception exception) {
        super(responseCode, message, exception);
    }

    /**
     * Clears the data and closes the cursor.
     */
    @Override
    public void recycle() {
        super.recycle();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
