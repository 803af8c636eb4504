/*
 * Maps rows of a test-and-screening cursor to TestScreeningEntry objects, turning the url_part,
 * week_icon and notification_day columns into link, icon and date fields. The constructor resolves
 * the column indexes once, so it must get a cursor that carries every name in columnNames. map is
 * then called once per row on a cursor with that same layout. The Context formats link text from
 * string resources, and the one Calendar made at construction is handed to every date computation.
 */
package com.zennezo.utils.restorerecords;

import android.content.Context;
import android.database.Cursor;

import com.zennezo.R;
import com.zennezo.utils.ParcelWebUriUtils;
import com.zennezo.utils.PregnancyWeek;

import java.util.Calendar;

import mapping.CursorMapper;

import com.zennezo.content.model.PregnancyFeed.TestScreeningEntry;

public final class TestsScreeningMergedCursorHelper implements CursorMapper<TestScreeningEntry> {

    /**
     * These are the names the constructor resolves; a cursor queried with a projection that lacks
     * any of them makes construction throw.
     */
    public static final String[] columnNames = {
            "title",
            "description",
            "content",
            "image_name",
            "url_part",
            "week_icon",
            "headline",
            "notification_text",
            "notification_day",
    };

    /**
     * The same columns under the name the loaders and the widget read.
     */
    public static final String[] PROJECTION = columnNames;

    public final Context context;
    public final PregnancyWeek source;
    public final Calendar calendar;
    public final int titleIndex;
    public final int descriptionIndex;
    public final int contentIndex;
    public final int urlPartIndex;
    public final int headlineIndex;
    public final int notificationTextIndex;
    public final int notificationDayIndex;
    public final int weekIconIndex;

    public TestsScreeningMergedCursorHelper(Context context, Cursor cursor, PregnancyWeek source) {
        this.context = context;
        this.titleIndex = cursor.getColumnIndexOrThrow("title");
        this.descriptionIndex = cursor.getColumnIndexOrThrow("description");
        this.contentIndex = cursor.getColumnIndexOrThrow("content");
        // Its index is not kept, but the call still makes construction throw
        // IllegalArgumentException when image_name is absent.
        cursor.getColumnIndexOrThrow("image_name");
        this.urlPartIndex = cursor.getColumnIndexOrThrow("url_part");
        this.weekIconIndex = cursor.getColumnIndexOrThrow("week_icon");
        this.headlineIndex = cursor.getColumnIndexOrThrow("headline");
        this.notificationTextIndex = cursor.getColumnIndexOrThrow("notification_text");
        this.notificationDayIndex = cursor.getColumnIndexOrThrow("notification_day");
        this.source = source;
        this.calendar = Calendar.getInstance();
    }

    @Override
    public final TestScreeningEntry map(Cursor c) {
        TestScreeningEntry entry = new TestScreeningEntry();
        entry.title = c.getString(titleIndex);
        entry.description = c.getString(descriptionIndex);
        entry.content = c.getString(contentIndex);

        String urlPart = c.getString(urlPartIndex);
        // String.split drops trailing empty pieces, so "a;b" gives two parts while "a;" gives one
        // and "a;b;c" gives three; those last two go to the else branch, with the whole text as
        // guid.
        String[] parts = urlPart.split(";");

        if (parts.length == 2) {
            String label = parts[0];
            String urlPostfix = parts[1];
            entry.link = context.getString(R.string.ts_list_test_title, label);
            entry.guid = label;
            entry.guidOld = urlPostfix;
        } else {
            entry.guid = urlPart;
            entry.guidOld = urlPart;
            entry.link = context.getString(R.string.ts_list_solo_test_title, urlPart);
        }

        String weekIcon = c.getString(weekIconIndex);

        // EVERY is tested before FIRST; any other text keeps its raw value as iconText, so "12-14"
        // gives iconType 2.
        if (weekIcon.startsWith("EVERY")) {
            entry.iconType = 1;
        } else if (weekIcon.startsWith("FIRST")) {
            entry.iconType = 0;
        } else {
            entry.iconType = 2;
            entry.iconText = weekIcon;
        }

        entry.headline2 = c.getString(headlineIndex);
        entry.notification = c.getString(notificationTextIndex);
        int dayOf = c.getInt(notificationDayIndex);
        entry.actualDay = dayOf;
        // Integer division: day 20 gives week 2, and days 0 to 6 give week 0.
        entry.week = dayOf / 7;
        entry.pubDate = ParcelWebUriUtils.getDateAfterDays(calendar, source, dayOf);
        return entry;
    }
}
