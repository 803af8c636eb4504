package com.zennezo.utils.restorerecords;

import android.database.Cursor;

import androidx.annotation.NonNull;

import helpers.CursorHelper;

import cursors.CursorUtils;

import model.ParentingNotification;

/**
 * Looks up the column indexes once per cursor, then builds one ParentingNotification per row from
 * them.
 */
public class ParentingNotificationCursorHelper implements CursorHelper<ParentingNotification> {
    /**
     * Projection listing every column the constructor looks up.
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
     * Throws IllegalArgumentException if the cursor lacks any of these columns.
     */
    public ParentingNotificationCursorHelper(@NonNull Cursor cursor) {
        this.monthIndex = cursor.getColumnIndexOrThrow(
                "month"
        );
        this.weekIndex = cursor.getColumnIndexOrThrow(
                "week"
        );
        this.dayIndex = cursor.getColumnIndexOrThrow(
                "day"
        );
        this.titleIndex = cursor.getColumnIndexOrThrow(
                "title"
        );
        this.bodyIndex = cursor.getColumnIndexOrThrow(
                "body"
        );
        this.contentLinkIndex = cursor.getColumnIndexOrThrow(
                "content_link"
        );
        this.videoIdIndex = cursor.getColumnIndexOrThrow(
                "video_id"
        );
        this.videoProviderIndex = cursor.getColumnIndexOrThrow(
                "video_provider"
        );
        this.trackingTopicIndex = cursor.getColumnIndexOrThrow(
                "tracking_topic"
        );
    }

    @Override
    public final ParentingNotification create(@NonNull Cursor cursor) {
        // Month, week and day are read as ints with no null check, unlike the string columns.
        final int month = cursor.getInt(this.monthIndex);
        final int week = cursor.getInt(this.weekIndex);
        final int day = cursor.getInt(this.dayIndex);
        final String title = CursorUtils.getString(cursor, this.titleIndex, null);
        final String body = CursorUtils.getString(cursor, this.bodyIndex, null);
        final String contentLink = CursorUtils.getString(cursor, this.contentLinkIndex, null);
        final String videoId = CursorUtils.getString(cursor, this.videoIdIndex, null);
        final String videoProvider = CursorUtils.getString(cursor, this.videoProviderIndex, null);
        final String topic = CursorUtils.getString(cursor, this.trackingTopicIndex, null);
        // The arguments are positional and not in COLUMNS order: the strings come first, then
        // month, week and day, then topic.
        return new ParentingNotification(
                title,
                body,
                contentLink,
                videoId,
                videoProvider,
                month,
                week,
                day,
                topic);
    }

}
