/*
 * Turns rows of a post-registration notification cursor into PostRegNotification objects. The
 * constructor resolves the six column positions from the cursor's names, and fromCursor reads the
 * current row by those positions. It works only on cursors with the same layout. The type and day
 * are read as integers, and SQL NULL in a text column becomes null.
 */
package com.zennezo.notification.content;

import android.database.Cursor;

import androidx.annotation.NonNull;

import app.notifications.PostRegNotification;

import data.CursorMapper;

public class PostRegNotificationCursorHelper implements CursorMapper {

    /**
     * Lists exactly the names the constructor resolves, so a query using it as its projection
     * produces a cursor this helper accepts.
     */
    public static final String[] COLUMNS = {
            "notification_type",
            "day",
            "tracking_topic",
            "title",
            "body",
            "content_link"
    };

    public final int notificationTypeIndex;
    public final int dayIndex;
    public final int trackingTopicIndex;
    public final int titleIndex;
    public final int bodyIndex;
    public final int contentLinkIndex;

    /**
     * Throws IllegalArgumentException when any of the six columns is missing, before any row is
     * read.
     */
    public PostRegNotificationCursorHelper(Cursor data) {
        notificationTypeIndex = data.getColumnIndexOrThrow("notification_type");
        dayIndex = data.getColumnIndexOrThrow("day");
        trackingTopicIndex = data.getColumnIndexOrThrow("tracking_topic");
        titleIndex = data.getColumnIndexOrThrow("title");
        bodyIndex = data.getColumnIndexOrThrow("body");
        contentLinkIndex = data.getColumnIndexOrThrow("content_link");
    }

    @Override
    @NonNull
    public final PostRegNotification fromCursor(@NonNull Cursor cursor) {

        // The arguments follow COLUMNS order. Type and day are read unchecked, and each text value
        // is null when its column holds SQL NULL.
        return new PostRegNotification(
                cursor.getInt(notificationTypeIndex),
                cursor.getInt(dayIndex),
                cursor.isNull(trackingTopicIndex) ? null : cursor.getString(trackingTopicIndex),
                cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex),
                cursor.isNull(bodyIndex) ? null : cursor.getString(bodyIndex),
                cursor.isNull(contentLinkIndex) ? null : cursor.getString(contentLinkIndex)
        );
    }
}
