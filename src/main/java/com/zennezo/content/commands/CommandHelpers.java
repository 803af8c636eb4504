/*
 * Static helpers shared by the commands. One turns every row of a Cursor into a TimedEntry list,
 * and the other flattens a content entry into the ContentValues columns that AddToBookmarksCommand
 * inserts. The class is abstract and has no instance members, so it is used only through its
 * static methods.
 */
package com.zennezo.content.commands;

import util.IntValueHelper;
import app.error.MappingUtils;
import app.ads2.ContentEntry;
import app.ads2.TestScreeningEntry;
import app.ads2.TimedEntry;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public abstract class CommandHelpers {
    public static ArrayList <TimedEntry> fromCursor(Cursor cursor) {
        TimedEntryReader record = new TimedEntryReader(cursor);
        // Sized to the row count so the list does not grow while reading.
        ArrayList <TimedEntry> entries =
                new ArrayList<>(record.cursor.getCount());
        // moveToFirst is false for an empty cursor, which yields an empty list; otherwise each row
        // is read in order until moveToNext runs out.
        if (record.cursor.moveToFirst()) {
            do {
                entries.add(record.read(record.cursor));
            } while (record.cursor.moveToNext());
        }
        // Drops the reader's cursor reference; the cursor itself is not closed here, so the caller
        // still owns it.
        record.cursor = null;
        return entries;
    }

    public static ContentValues toContentValues(long uid, ContentEntry entry) {
        final ContentValues values = new ContentValues(8);
        String desc = entry.description;
        final String link;
        final String imageUrl;
        final int contentType = entry.contentType;
        // Link, description and icon columns depend on the kind of content
        switch (IntValueHelper.ordinal(contentType)) {
            // Case 0 keeps only the URL as the link and clears the description and icon.
            case 0: {
                link = entry.getUrl();
                desc = null;
                imageUrl = null;
                break;
            }
            case 4: {
                imageUrl = entry.imageUrl;
                // Case 4 stores the entry's priority as text in the link column, so priority 3
                // becomes "3".
                link = String.valueOf(entry.priority);
                break;
            }
            case 5: {
                // Case 5 requires the entry to be a TestScreeningEntry; any other type throws
                // ClassCastException here. The icon type and text are carried as query parameters
                // in icon_url.
                TestScreeningEntry testEntry = (TestScreeningEntry) entry;
                imageUrl =
                        Uri
                                .parse("")
                                .buildUpon()
                                .appendQueryParameter("icon_type", String.valueOf(testEntry.iconType))
                                .appendQueryParameter("icon_text", String.valueOf(testEntry.iconText))
                                .toString();
                link = entry.name;
                break;
            }
            default: {
                imageUrl = entry.imageUrl;
                link = entry.name;
                break;
            }
        }
        values.put("user_id", uid);
        values.put("guid", entry.getUrl());
        values.put("item_type", MappingUtils.getContentTypeName(contentType));
        values.put("title", entry.title);
        values.put("desc", desc);
        values.put("link", link);
        values.put("icon_url", imageUrl);
        // created_at is always the current time here; AddToBookmarksCommand may overwrite it
        // afterwards.
        values.put("created_at", System.currentTimeMillis());
        return values;
    }
}
