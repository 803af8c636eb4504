/*
 * Moves additional pregnancy notifications between database rows and
 * PregnancyAdditionalNotification objects. The constructor resolves each column's index once for a
 * cursor, and create reads that cursor's current row with them. toContentValues builds the row for
 * writing, and buildWeakHash hashes that row so an import can tell whether a stored notification
 * changed. The seven columns appear in COLUMNS, the index fields, create and toContentValues, and
 * all four must change together.
 */
package com.zennezo.utils.restorerecords;

import android.database.Cursor;

import androidx.annotation.NonNull;

import helpers.CursorHelper;

import cursors.CursorUtils;

import android.content.ContentValues;

import com.zennezo.content.model.PregnancyAdditionalNotification;
import com.zennezo.utils.CommonUtils;

public class PregnancyAdditionalNotificationCursorHelper implements CursorHelper<PregnancyAdditionalNotification> {
    /**
     * The array order is the order of the hash input; reordering it changes every hash and stored
     * hashes would no longer match.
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
     * A cursor missing any of the seven columns makes getColumnIndexOrThrow throw
     * IllegalArgumentException; the indices then apply only to cursors with the same column
     * layout.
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

    /**
     * Reads the cursor's current row; the caller positions the cursor. Week and day come from
     * getInt, the text columns from CursorUtils with null as the fallback.
     */
    @Override
    public final PregnancyAdditionalNotification create(@NonNull Cursor cursor) {
        final int week = cursor.getInt(this.weekIndex);
        final int day = cursor.getInt(this.dayIndex);
        final String title = CursorUtils.getString(cursor, this.titleIndex, null);
        final String body = CursorUtils.getString(cursor, this.bodyIndex, null);
        final String contentLink = CursorUtils.getString(cursor, this.contentLinkIndex, null);
        final String videoId = CursorUtils.getString(cursor, this.videoIdIndex, null);
        final String videoProvider = CursorUtils.getString(cursor, this.videoProviderIndex, null);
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

    /**
     * The row of one notification: every column of COLUMNS that the model holds.
     */
    @NonNull
    public static ContentValues toContentValues(@NonNull PregnancyAdditionalNotification n) {
        ContentValues cv = new ContentValues();
        cv.put("week", n.week);
        cv.put("day", n.day);
        cv.put("title", n.title);
        cv.put("body", n.body);
        cv.put("content_link", n.contentLink);
        cv.put("video_id", n.videoId);
        cv.put("video_provider", n.videoProvider);
        return cv;
    }

    /**
     * The import hash stored with the row (import_hashcode): the row's values in COLUMNS order,
     * joined with no separator (an absent value gives the text "null"), hashed as the other
     * cursor helpers' keys are. An unchanged notification gives the stored hash again.
     */
    @NonNull
    public static String buildWeakHash(@NonNull PregnancyAdditionalNotification n) {
        ContentValues cv = toContentValues(n);
        StringBuilder sb = new StringBuilder();
        // Example: week 5, day 2, title "T", body "B" and the other three values absent give
        // "52TBnullnullnull" before hashing.
        for (String column : COLUMNS) {
            sb.append(cv.getAsString(column));
        }
        return CommonUtils.hashString(sb.toString());
    }
}
