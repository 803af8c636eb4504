/*
 * Turns rows of a cursor for additional pregnancy notifications into NotificationPayload objects.
 * Column positions are resolved once in the constructor from the cursor's names and reused by
 * fromCursor for the current row. That requires every cursor passed in to share the constructor
 * cursor's layout. Week and day are integers, and the five text columns map SQL NULL to null.
 */
package com.zennezo.notification.content;

import android.database.Cursor;

import androidx.annotation.NonNull;

import app.notifications.NotificationPayload;

import data.CursorMapper;

public class PregnancyAdditionalNotificationCursorHelper implements CursorMapper {

    /**
     * Matches the seven names the constructor looks up, so it can be used as the projection for a
     * cursor this helper reads.
     */
    public static final String[] COLUMNS = {
            "week",
            "day",
            "title",
            "body",
            "content_link",
            "video_id",
            "video_provider"
    };
    public final int weekIndex;
    public final int dayIndex;
    public final int titleIndex;
    public final int bodyIndex;
    public final int contentLinkIndex;
    public final int videoIdIndex;
    public final int videoProviderIndex;

    /**
     * A cursor without any of these seven columns makes getColumnIndexOrThrow throw
     * IllegalArgumentException here.
     */
    public PregnancyAdditionalNotificationCursorHelper(Cursor data) {
        weekIndex = data.getColumnIndexOrThrow("week");
        dayIndex = data.getColumnIndexOrThrow("day");
        titleIndex = data.getColumnIndexOrThrow("title");
        bodyIndex = data.getColumnIndexOrThrow("body");
        contentLinkIndex = data.getColumnIndexOrThrow("content_link");
        videoIdIndex = data.getColumnIndexOrThrow("video_id");
        videoProviderIndex = data.getColumnIndexOrThrow("video_provider");
    }

    @Override
    @NonNull
    public final NotificationPayload fromCursor(@NonNull Cursor cursor) {

        // The arguments follow COLUMNS order: week and day read without a null check, then title,
        // body, link, video id and provider, each null for SQL NULL.
        return new NotificationPayload(
                cursor.getInt(weekIndex),
                cursor.getInt(dayIndex),
                cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex),
                cursor.isNull(bodyIndex) ? null : cursor.getString(bodyIndex),
                cursor.isNull(contentLinkIndex) ? null : cursor.getString(contentLinkIndex),
                cursor.isNull(videoIdIndex) ? null : cursor.getString(videoIdIndex),
                cursor.isNull(videoProviderIndex) ? null : cursor.getString(videoProviderIndex)
        );
    }
}
