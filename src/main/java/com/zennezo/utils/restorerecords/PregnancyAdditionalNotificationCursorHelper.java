package com.zennezo.utils.restorerecords;

import android.database.Cursor;

import androidx.annotation.NonNull;

import helpers.CursorHelper;

import cursors.CursorUtils;

import model.PregnancyAdditionalNotification;

/**
 * Looks up the column indexes once per cursor, then builds one PregnancyAdditionalNotification per
 * row.
 */
public class PregnancyAdditionalNotificationCursorHelper implements CursorHelper<PregnancyAdditionalNotification> {
    /**
     * Projection listing every column the constructor looks up.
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
     * Throws IllegalArgumentException if any listed column is missing from the cursor.
     */
    public PregnancyAdditionalNotificationCursorHelper(@NonNull Cursor cursor) {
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
    }

    @Override
    public final PregnancyAdditionalNotification create(@NonNull Cursor cursor) {
        final int week = cursor.getInt(this.weekIndex);
        final int day = cursor.getInt(this.dayIndex);
        final String title = CursorUtils.getString(cursor, this.titleIndex, null);
        final String body = CursorUtils.getString(cursor, this.bodyIndex, null);
        final String contentLink = CursorUtils.getString(cursor, this.contentLinkIndex, null);
        final String videoId = CursorUtils.getString(cursor, this.videoIdIndex, null);
        final String videoProvider = CursorUtils.getString(cursor, this.videoProviderIndex, null);
        // Positional arguments: week and day come first, followed by the five strings.
        return new PregnancyAdditionalNotification(
                week,
                day,
                title,
                body,
                contentLink,
                videoId,
                videoProvider
        );
    }
}
