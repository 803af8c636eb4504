/*
 * Turns rows of a parenting-notification cursor into NotificationContent objects. The constructor
 * looks up every column position once from a cursor's column names, and fromCursor then reads the
 * current row by those stored positions. A cursor passed to fromCursor must therefore have the
 * same column layout as the one given to the constructor. Month, week and day are read as
 * integers, and each text column holding SQL NULL is passed on as null.
 */
package com.zennezo.notification.content;

import android.database.Cursor;

import androidx.annotation.NonNull;

import app.notifications.NotificationContent;

import data.CursorMapper;

public class ParentingNotificationCursorHelper implements CursorMapper {

    /**
     * Holds the same nine names the constructor resolves, so it can serve as a query projection
     * that yields a cursor this helper can read.
     */
    public static final String[] COLUMNS = {
            "month",
            "week",
            "day",
            "title",
            "body",
            "content_link",
            "video_id",
            "video_provider",
            "tracking_topic"
    };
    public final int monthIndex;
    public final int weekIndex;
    public final int dayIndex;
    public final int titleIndex;
    public final int bodyIndex;
    public final int contentLinkIndex;
    public final int videoIdIndex;
    public final int videoProviderIndex;
    public final int trackingTopicIndex;

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for an absent column, so a cursor
     * lacking any of the nine names fails here rather than on the first row.
     */
    public ParentingNotificationCursorHelper(Cursor data) {
        monthIndex = data.getColumnIndexOrThrow("month");
        weekIndex = data.getColumnIndexOrThrow("week");
        dayIndex = data.getColumnIndexOrThrow("day");
        titleIndex = data.getColumnIndexOrThrow("title");
        bodyIndex = data.getColumnIndexOrThrow("body");
        contentLinkIndex = data.getColumnIndexOrThrow("content_link");
        videoIdIndex = data.getColumnIndexOrThrow("video_id");
        videoProviderIndex = data.getColumnIndexOrThrow("video_provider");
        trackingTopicIndex = data.getColumnIndexOrThrow("tracking_topic");
    }


    @Override
    @NonNull
    public final NotificationContent fromCursor(@NonNull Cursor cursor) {
        // The numeric columns get no null check, unlike every text column below.
        int monthNumber = cursor.getInt(monthIndex);
        int weekNumber = cursor.getInt(weekIndex);
        int dayNumber = cursor.getInt(dayIndex);
        String title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
        String body = cursor.isNull(bodyIndex) ? null : cursor.getString(bodyIndex);
        String contentLink = cursor.isNull(contentLinkIndex) ? null : cursor.getString(contentLinkIndex);
        String videoId = cursor.isNull(videoIdIndex) ? null : cursor.getString(videoIdIndex);
        String videoProvider = cursor.isNull(videoProviderIndex) ? null : cursor.getString(videoProviderIndex);
        String trackingTopic = cursor.isNull(trackingTopicIndex) ? null : cursor.getString(trackingTopicIndex);
        // The argument order differs from COLUMNS: the text fields come first, then month, week
        // and day, and the tracking topic comes last.
        return new NotificationContent(title, body, contentLink, videoId, videoProvider, monthNumber, weekNumber, dayNumber, trackingTopic);
    }

}
