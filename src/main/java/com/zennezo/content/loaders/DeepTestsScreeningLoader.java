/*
 * Loads test-and-screening entries from the merged content URI with duplicates removed, sorted by
 * notification_day ascending, and turns the cursor into a single entry. The due date becomes a
 * PregnancyWeek for the cursor helper, and content updates are throttled to at most one every 500
 * ms.
 */
package com.zennezo.content.loaders;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.zennezo.content.WTEContentContract;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.utils.CursorConvertLoader;
import com.zennezo.utils.PregnancyWeek;
import com.zennezo.utils.restorerecords.TestsScreeningMergedCursorHelper;

public class DeepTestsScreeningLoader extends CursorConvertLoader<PregnancyFeed.TestScreeningEntry> {

    public final long dueDate;

    public DeepTestsScreeningLoader(@NonNull Context context, long dueDate, @NonNull String tabName) {
        // Passes no selection, so every row of the merged URI is queried.
        this(context,
                dueDate,
                null,
                null);
    }

    public DeepTestsScreeningLoader(Context context, long dueDate, String selection, String[] selectionArgs) {
        super(
                context,
                WTEContentContract.TestsScreening.setRemoveDuplicates(WTEContentContract.TestsScreening.CONTENT_URI_MERGED),
                TestsScreeningMergedCursorHelper.PROJECTION,
                selection,
                selectionArgs,
                "notification_day ASC");
        this.dueDate = dueDate;
        setUpdateThrottle(500L);
    }

    @Override
    public PregnancyFeed.TestScreeningEntry convertData(Cursor data) {
        final PregnancyFeed.TestScreeningEntry res;
        final TestsScreeningMergedCursorHelper ch =
                new TestsScreeningMergedCursorHelper(getContext(), data, new PregnancyWeek(dueDate));
        if (data.moveToFirst()) {
            res = ch.fromCursorRow(data);
        } else {
            res = null;
        }
        return res;
    }

    public long getDueDate() {
        return dueDate;
    }
}
