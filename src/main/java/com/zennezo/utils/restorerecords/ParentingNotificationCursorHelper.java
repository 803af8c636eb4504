/*
 * Moves parenting notifications between database rows and ParentingNotification objects. The
 * constructor looks up each column's index in one cursor, and create reads that cursor's current
 * row through those indices. toContentValues builds the row to write, and buildWeakHash hashes
 * that row to compare imports. COLUMNS, the index fields, create and toContentValues all name the
 * same nine columns, so adding or renaming one means changing all four.
 */
package com.zennezo.utils.restorerecords;

import android.database.Cursor;

import androidx.annotation.NonNull;

import helpers.CursorHelper;

import cursors.CursorUtils;

import android.content.ContentValues;

import com.zennezo.content.model.ParentingNotification;
import com.zennezo.utils.CommonUtils;

public class ParentingNotificationCursorHelper implements CursorHelper<ParentingNotification> {
    /**
     * This order fixes the order of the hash input; reordering the array changes every hash, and
     * stored hashes then stop matching.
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
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the cursor
     * must project all nine columns; the indices are only valid for cursors with this same column
     * layout.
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

    /**
     * Reads the row the cursor currently points at; moving the cursor is the caller's job. Month,
     * week and day come from getInt, the text columns from CursorUtils with null as the fallback.
     */
    @Override
    public final ParentingNotification create(@NonNull Cursor cursor) {
        final int month = cursor.getInt(this.monthIndex);
        final int week = cursor.getInt(this.weekIndex);
        final int day = cursor.getInt(this.dayIndex);
        final String title = CursorUtils.getString(cursor, this.titleIndex, null);
        final String body = CursorUtils.getString(cursor, this.bodyIndex, null);
        final String contentLink = CursorUtils.getString(cursor, this.contentLinkIndex, null);
        final String videoId = CursorUtils.getString(cursor, this.videoIdIndex, null);
        final String videoProvider = CursorUtils.getString(cursor, this.videoProviderIndex, null);
        final String topic = CursorUtils.getString(cursor, this.trackingTopicIndex, null);
        return new ParentingNotification(
                month,
                week,
                day,
                title,
                body,
                contentLink,
                videoId,
                videoProvider,
                topic);
    }

    /**
     * The row of one notification: every column of COLUMNS that the model holds.
     */
    @NonNull
    public static ContentValues toContentValues(@NonNull ParentingNotification n) {
        ContentValues cv = new ContentValues();
        cv.put("month", n.month);
        cv.put("week", n.week);
        cv.put("day", n.day);
        cv.put("title", n.title);
        cv.put("body", n.body);
        cv.put("content_link", n.contentLink);
        cv.put("video_id", n.videoId);
        cv.put("video_provider", n.videoProvider);
        cv.put("tracking_topic", n.trackingTopic);
        return cv;
    }

    /**
     * The import hash stored with the row (import_hashcode): the row's values in COLUMNS order,
     * joined with no separator (an absent value gives the text "null"), hashed as the other
     * cursor helpers' keys are. An unchanged notification gives the stored hash again.
     */
    @NonNull
    public static String buildWeakHash(@NonNull ParentingNotification n) {
        ContentValues cv = toContentValues(n);
        StringBuilder sb = new StringBuilder();
        // Example: month 1, week 2, day 3, title "Hi" and the other five values absent give
        // "123Hinullnullnullnullnull"; getAsString turns the Integer values into their decimal
        // text.
        for (String column : COLUMNS) {
            sb.append(cv.getAsString(column));
        }
        return CommonUtils.hashString(sb.toString());
    }
}
