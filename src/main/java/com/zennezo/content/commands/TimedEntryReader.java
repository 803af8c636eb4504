package com.zennezo.content.commands;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.ads2.ContentEntry;
import app.ads2.TestScreeningEntry;
import app.ads2.TimedEntry;
import app.error.MappingUtils;

import cursors.CursorUtils;

import readers.CursorReader;

import util.IntValueHelper;

/**
 * Reads the rows that CommandHelpers.toContentValues writes (history, bookmarks) back into their
 * entries: each as a TimedEntry whose start is the row id and whose end is the time of writing.
 * The link and icon columns are read by content type as toContentValues fills them.
 */
public final class TimedEntryReader implements CursorReader<TimedEntry> {
    public final int idIndex;
    public final int guidIndex;
    public final int typeIndex;
    public final int iconUrlIndex;
    public final int linkIndex;
    public final int titleIndex;
    public final int descIndex;
    public final int createdAtIndex;

    public Cursor cursor;

    /**
     * Every one of the eight columns must be in the cursor, or IllegalArgumentException is thrown.
     */
    public TimedEntryReader(@NonNull Cursor cursor) {
        idIndex = cursor.getColumnIndexOrThrow("_id");
        guidIndex = cursor.getColumnIndexOrThrow("guid");
        typeIndex = cursor.getColumnIndexOrThrow("item_type");
        iconUrlIndex = cursor.getColumnIndexOrThrow("icon_url");
        linkIndex = cursor.getColumnIndexOrThrow("link");
        titleIndex = cursor.getColumnIndexOrThrow("title");
        descIndex = cursor.getColumnIndexOrThrow("desc");
        createdAtIndex = cursor.getColumnIndexOrThrow("created_at");
        this.cursor = cursor;
    }

    @NonNull
    @Override
    public TimedEntry read(Cursor cursor) {
        int contentType = MappingUtils.contentTypeFromName(cursor.getString(typeIndex));
        String iconUrl = CursorUtils.getString(cursor, iconUrlIndex, null);
        ContentEntry entry;
        if (IntValueHelper.ordinal(contentType) == 5) {
            // icon_url carries the icon type and text as query parameters.
            TestScreeningEntry testEntry = new TestScreeningEntry();
            if (!TextUtils.isEmpty(iconUrl)) {
                Uri iconUri = Uri.parse(iconUrl);
                String iconType = iconUri.getQueryParameter("icon_type");
                testEntry.iconType = !TextUtils.isEmpty(iconType) && TextUtils.isDigitsOnly(iconType)
                        ? Integer.parseInt(iconType) : -1;
                testEntry.iconText = iconUri.getQueryParameter("icon_text");
            }
            entry = testEntry;
        } else {
            entry = new ContentEntry(contentType);
            entry.imageUrl = iconUrl;
        }
        entry.url = cursor.getString(guidIndex);
        entry.name = CursorUtils.getString(cursor, linkIndex, null);
        entry.title = CursorUtils.getString(cursor, titleIndex, null);
        entry.description = CursorUtils.getString(cursor, descIndex, null);
        return new TimedEntry(cursor.getLong(idIndex), cursor.getLong(createdAtIndex), entry);
    }
}
