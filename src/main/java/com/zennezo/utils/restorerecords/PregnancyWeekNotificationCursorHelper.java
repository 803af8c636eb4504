package com.zennezo.utils.restorerecords;

import android.database.Cursor;

import androidx.annotation.NonNull;

import helpers.CursorHelper;

import cursors.CursorUtils;

import android.content.ContentValues;

import com.zennezo.content.model.PregnancyWeekNotification;
import com.zennezo.utils.CommonUtils;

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
        // The model holds no content link: the column is read but not kept.
        return new PregnancyWeekNotification(
                week,
                title,
                body,
                imageUrl
        );
    }

    /**
     * The row of one notification: every column of COLUMNS that the model holds.
     */
    @NonNull
    public static ContentValues toContentValues(@NonNull PregnancyWeekNotification n) {
        ContentValues cv = new ContentValues();
        cv.put("week", n.week);
        cv.put("title", n.title);
        cv.put("body", n.body);
        cv.put("image_url", n.imageUrl);
        return cv;
    }

    /**
     * The import hash stored with the row (import_hashcode): the row's values in COLUMNS order,
     * joined with no separator (an absent value gives the text "null"), hashed as the other
     * cursor helpers' keys are. An unchanged notification gives the stored hash again.
     */
    @NonNull
    public static String buildWeakHash(@NonNull PregnancyWeekNotification n) {
        ContentValues cv = toContentValues(n);
        StringBuilder sb = new StringBuilder();
        for (String column : COLUMNS) {
            sb.append(cv.getAsString(column));
        }
        return CommonUtils.hashString(sb.toString());
    }
}
