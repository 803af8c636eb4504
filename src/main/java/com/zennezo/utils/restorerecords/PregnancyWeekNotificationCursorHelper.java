package com.zennezo.utils.restorerecords;

import android.database.Cursor;

import androidx.annotation.NonNull;

import helpers.CursorHelper;

import cursors.CursorUtils;

import model.PregnancyWeekNotification;

/**
 * Looks up the column indexes once per cursor, then builds one PregnancyWeekNotification per row.
 */
public class PregnancyWeekNotificationCursorHelper implements CursorHelper<PregnancyWeekNotification> {
    public static final String[] COLUMNS = {
            "week",
            "title",
            "body",
            "image_url",
            "content_link"
    };

    public final int weekIndex;
    public final int titleIndex;
    public final int bodyIndex;
    public final int imageUrlIndex;
    public final int contentLinkIndex;

    /**
     * Throws IllegalArgumentException if any listed column is missing from the cursor.
     */
    public PregnancyWeekNotificationCursorHelper(@NonNull Cursor cursor) {
        this.weekIndex = cursor.getColumnIndexOrThrow(
                "week"
        );
        this.titleIndex = cursor.getColumnIndexOrThrow(
                "title"
        );
        this.bodyIndex = cursor.getColumnIndexOrThrow(
                "body"
        );
        this.imageUrlIndex = cursor.getColumnIndexOrThrow(
                "image_url"
        );
        this.contentLinkIndex = cursor.getColumnIndexOrThrow(
                "content_link"
        );
    }

    @Override
    public final PregnancyWeekNotification create(@NonNull Cursor cursor) {
        final int week = cursor.getInt(this.weekIndex);
        final String title = CursorUtils.getString(cursor, this.titleIndex, null);
        final String body = CursorUtils.getString(cursor, this.bodyIndex, null);
        final String imageUrl = CursorUtils.getString(cursor, this.imageUrlIndex, null);
        final String link = CursorUtils.getString(cursor, this.contentLinkIndex, null);
        // Positional arguments: title comes before week, unlike the column order.
        return new PregnancyWeekNotification(
                title,
                week,
                body,
                imageUrl,
                link
        );
    }
}
