/*
 * Loads tests-and-screening entries from the merged content URI and turns each cursor row into a
 * PregnancyFeed.Entry. Two getInstance factories build the WHERE clause, either a substring match
 * on url_part or a day range on notification_day derived from a trimester's weeks. The entries are
 * resolved against the due date through a PregnancyWeek.
 */
package com.zennezo.content.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.zennezo.content.WTEContentContract;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.utils.CursorConvertLoader;
import com.zennezo.utils.PregnancyWeek;
import com.zennezo.utils.WeekByWeekUtils;
import com.zennezo.utils.restorerecords.TestsScreeningMergedCursorHelper;

import java.util.ArrayList;
import java.util.List;

public class TestsScreeningLoader extends CursorConvertLoader<List<PregnancyFeed.Entry>> {

    /**
     * Kept so convertData can build the PregnancyWeek for each load, and exposed through
     * getDueDate.
     */
    public final long dueDate;

    public TestsScreeningLoader(Context context,
                                Uri uri,
                                long dueDate,
                                String where,
                                String[] whereArgs) {
        super(
                context,
                uri,
                TestsScreeningMergedCursorHelper.PROJECTION,
                where,
                whereArgs,
                null);
        this.dueDate = dueDate;
    }

    /**
     * Wraps the text in % for a substring match, so "abc" becomes "%abc%". A % or _ inside urlPart
     * also acts as a LIKE wildcard.
     */
    public static Pair<String, String[]> buildUrlPartSelection(@NonNull String urlPart) {
        String where = "url_part LIKE ?";
        String[] whereArgs = {"%" + urlPart + "%"};
        return Pair.create(where, whereArgs);
    }

    /**
     * A negative bound means that side is open. For example, (5, 20) gives "col >= ? AND col <= ?"
     * with {"5","20"}, (5, -1) gives only "col >= ?", and (-1, -1) returns null for both, so no
     * filter is applied.
     */
    @NonNull
    public static Pair<String, String[]> buildRangeSelection(String column, int fromDay, int toDay) {
        String where = null;
        String[] whereArgs = null;

        if (fromDay > -1) {
            where = column + " >= ?";
            if (toDay > -1) {
                where = where + " AND " + column + " <= ?";
                whereArgs = new String[]{String.valueOf(fromDay), String.valueOf(toDay)};
            } else {
                whereArgs = new String[]{String.valueOf(fromDay)};
            }
        } else if (toDay > -1) {
            where = column + " <= ?";
            whereArgs = new String[]{String.valueOf(toDay)};
        }

        return Pair.create(where, whereArgs);
    }

    /**
     * Returns loader to load tests and screening entries filtered by the url part
     */
    public static TestsScreeningLoader getInstance(@NonNull Context context,
                                                   long dueDate,
                                                   @NonNull String urlPart) {
        Pair<String, String[]> whereArgs = buildUrlPartSelection(urlPart);
        return new TestsScreeningLoader(
                context,
                WTEContentContract.TestsScreening.CONTENT_URI_MERGED,
                dueDate,
                whereArgs.first,
                whereArgs.second);
    }

    /**
     * Returns loader to load tests and screening within the weeks of the
     * pregnancy trimester passed
     */
    public static TestsScreeningLoader getInstance(
            @NonNull Context context,
            long dueDate,
            int trimester) {

        // Trimester weeks are converted to days by multiplying by 7; for example, a start week of
        // 2 gives a lower bound of day 14. Both bounds are inclusive.
        Pair<String, String[]> whereArgs = buildRangeSelection(
                "notification_day",
                WeekByWeekUtils.getPregnancyTrimesterStartWeek(trimester) * 7,
                WeekByWeekUtils.getPregnancyTrimesterEndWeek(trimester) * 7);

        // Unlike the url-part factory, this one queries the merged URI after it has gone through
        // setRemoveDuplicates.
        Uri uri = WTEContentContract.TestsScreening
                .setRemoveDuplicates(WTEContentContract.TestsScreening.CONTENT_URI_MERGED);

        return new TestsScreeningLoader(
                context,
                uri,
                dueDate,
                whereArgs.first,
                whereArgs.second);
    }

    @Override
    public List<PregnancyFeed.Entry> convertData(Cursor cursor) {
        // The list is pre-sized to the row count. The loop assumes the cursor is still positioned
        // before its first row.
        List<PregnancyFeed.Entry> result = new ArrayList<>(cursor.getCount());
        // A single helper is built for the cursor and reused for every row.
        TestsScreeningMergedCursorHelper helper = new TestsScreeningMergedCursorHelper(
                getContext(),
                cursor,
                new PregnancyWeek(dueDate));
        while (cursor.moveToNext()) {
            result.add(helper.fromCursorRow(cursor));
        }
        return result;
    }

    public long getDueDate() {
        return dueDate;
    }
}
