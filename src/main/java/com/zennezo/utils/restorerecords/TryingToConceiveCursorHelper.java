/*
 * Maps conception-attempt rows to and from ConceptionAttempt: toContentValues writes them, and map
 * reads them after the constructor has resolved the four column indexes.
 */
package com.zennezo.utils.restorerecords;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import mapping.CursorMapper;

import app.ads2.ConceptionAttempt;

public final class TryingToConceiveCursorHelper implements CursorMapper<ConceptionAttempt> {
    public final static String[] columnNames = {
            BaseColumns._ID,
            "date_start",
            "is_active",
            "conception_type",
    };

    /**
     * The same columns under the name the sync and loader code reads.
     */
    public static final String[] PROJECTION = columnNames;

    public final int idIndex, dateStartIndex, isActiveIndex, conceptionTypeIndex;

    /**
     * Throws IllegalArgumentException if any of the four columns is absent.
     */
    public TryingToConceiveCursorHelper(@NonNull Cursor cursor) {
        this.idIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
        this.dateStartIndex = cursor.getColumnIndexOrThrow("date_start");
        this.isActiveIndex = cursor.getColumnIndexOrThrow("is_active");
        this.conceptionTypeIndex = cursor.getColumnIndexOrThrow("conception_type");
    }

    /**
     * _ID is never written, so the row id is left to the table; map reads it back into localId.
     */
    public static ContentValues toContentValues(ConceptionAttempt attempt) {
        ContentValues values = new ContentValues();
        // Long.MIN_VALUE marks an unset start date
        values.put("date_start", attempt.startDate == Long.MIN_VALUE ? null : Long.valueOf(attempt.startDate));
        values.put("is_active", attempt.active);
        values.put("conception_type", attempt.conceptionType);
        return values;
    }

    @Override
    public final ConceptionAttempt map(Cursor c) {
        ConceptionAttempt attempt = new ConceptionAttempt();
        // Nulls read back as markers: -1 for a missing id, Long.MIN_VALUE for no start date (which
        // toContentValues turns back into null), and 0 for no conception type.
        attempt.localId = c.isNull(idIndex) ? -1L : c.getLong(idIndex);
        attempt.startDate = c.isNull(dateStartIndex) ? Long.MIN_VALUE : c.getLong(dateStartIndex);
        attempt.active = c.getInt(isActiveIndex) > 0;
        attempt.conceptionType = c.isNull(conceptionTypeIndex)
                ? 0 : c.getInt(conceptionTypeIndex);
        return attempt;
    }
}
