/*
 * Turns rows of a weekly pregnancy cursor into PregnancyNotificationInfo objects. The constructor
 * resolves the five column positions once, and fromCursor reads the current row with them. The
 * cursor given to fromCursor needs the same layout as the constructor's.
 */
package com.zennezo.notification.content;

import android.database.Cursor;

import androidx.annotation.NonNull;

import app.notifications.PregnancyNotificationInfo;

import data.CursorMapper;

public class PregnancyWeekNotificationCursorHelper implements CursorMapper {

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
     * Throws IllegalArgumentException if the cursor lacks any of the five columns.
     */
    public PregnancyWeekNotificationCursorHelper(Cursor data) {
        weekIndex = data.getColumnIndexOrThrow("week");
        titleIndex = data.getColumnIndexOrThrow("title");
        bodyIndex = data.getColumnIndexOrThrow("body");
        imageUrlIndex = data.getColumnIndexOrThrow("image_url");
        contentLinkIndex = data.getColumnIndexOrThrow("content_link");
    }


    @Override
    @NonNull
    public final PregnancyNotificationInfo fromCursor(@NonNull Cursor cursor) {
        int weekNumber = cursor.getInt(weekIndex);
        // SQL NULL in a text column becomes null rather than reaching getString.
        String name = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
        String desc = cursor.isNull(bodyIndex) ? null : cursor.getString(bodyIndex);
        String imageUrl = cursor.isNull(imageUrlIndex) ? null : cursor.getString(imageUrlIndex);
        String contentLink = cursor.isNull(contentLinkIndex) ? null : cursor.getString(contentLinkIndex);
        // The week number is passed last, after the four text values, even though it is the first
        // column.
        return new PregnancyNotificationInfo(name, desc, imageUrl, contentLink, weekNumber);
    }

}
