/*
 * Computes the earliest and latest date_start and the row count for a selection, and returns them
 * as an ActivityStats. When a start time is given, loadInBackground also counts the rows that
 * begin after the end of that start time's day. It does this by re-running the same selection with
 * one extra bound, then stores the count and the start time on the stats.
 */
package com.zennezo.ui.feeding;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.sync2.ProviderUtils;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ConvertingCursorLoader;
import com.zennezo.utils.Outcome;

import java.util.Arrays;
import java.util.Calendar;

public final class ActivityRangeLoader extends ConvertingCursorLoader {
    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    public final long startTime;

    public ActivityRangeLoader(Context context,
                               Uri uri,
                               long startTime,
                               String selection,
                               String[] selectionArgs) {
        super(context, uri,
                new String[]{"min(date_start)",
                        "max(date_start)",
                        "count(*)"},
                selection, selectionArgs, null);
        this.startTime = startTime;
    }

    @Override
    public final Object convertCursor(Cursor cursor) {
        if (cursor.moveToFirst()) {
            // Aggregates over no rows return NULL, which is mapped to Long.MIN_VALUE for the dates
            // and to 0 for the count.
            final long minDateStart = (!cursor.isNull(0)) ? cursor.getLong(0) : Long.MIN_VALUE;
            final long maxDateStart = (!cursor.isNull(1)) ? cursor.getLong(1) : Long.MIN_VALUE;
            final int rowCount = (!cursor.isNull(2)) ? cursor.getInt(2) : 0;
            return new ActivityStats(minDateStart, maxDateStart, rowCount);
        } else {
            return null;
        }
    }

    @Override
    public final Outcome loadInBackground() {
        Outcome outcome = (Outcome) super.loadInBackground();
        long startTime = this.startTime;
        // Skipped when no start time was given or the query produced no stats, leaving timestamp
        // and sequence at their defaults.
        if (startTime != Long.MIN_VALUE) {
            Object v = outcome.value;
            if (v != null) {
                ActivityStats stats = (ActivityStats) v;
                stats.timestamp = startTime;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(startTime);
                CommonUtils.setToEndOfDay(calendar);
                long endTime = calendar.getTimeInMillis();
                String[] selectionArgs = this.selectionArgs;
                int init = selectionArgs.length;
                // The arguments are copied with one free slot at the end, matching the " AND
                // date_start>?" appended last to the selection; the loader's own array is left
                // unchanged.
                selectionArgs = Arrays.copyOf(selectionArgs, init + 1);
                selectionArgs[init] = String.valueOf(endTime);
                ContentResolver contentResolver = getContext().getContentResolver();
                String selection = this.selection + " AND date_start>?";
                stats.sequence = ProviderUtils.countRows(contentResolver, uri, selection, selectionArgs);
            }
        }
        return outcome;
    }
}
