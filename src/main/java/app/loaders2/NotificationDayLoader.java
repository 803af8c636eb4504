/*
 * Loads test and screening rows for a child in one of two modes fixed by the constructor. The
 * default mode reads only the first row of a duplicate-free query sorted by notification day. List
 * mode wraps every row of a caller-supplied query in a ScreeningContentEntry.
 * buildDayRangeSelection returns a selection and arguments that restrict notification_day to a
 * range.
 */
package app.loaders2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import app.sync2.TestsScreeningsUris;
import app.widget.ScreeningContentEntry;
import com.zennezo.utils.ConvertingCursorLoader;
import com.zennezo.utils.PregnancyWeek;
import com.zennezo.utils.restorerecords.TestsScreeningMergedCursorHelper;
import util.ContributorKey;

import java.util.ArrayList;

public final class NotificationDayLoader extends ConvertingCursorLoader {
    public static final int DEFAULT_MODE = 0;

    public final int mode;

    public final long mChildId;

    /**
     * Uses the caller's URI, selection and arguments with no sort order and the default throttle;
     * mode 1 makes convertCursor return a list.
     */
    public NotificationDayLoader(FragmentActivity activity, Uri uri, long childIds, String selection, String[] selectionArgs) {
        super(activity, uri, TestsScreeningMergedCursorHelper.columnNames, selection, selectionArgs, null);
        // list mode
        mode = 1;
        mChildId = childIds;
    }

    public NotificationDayLoader(Context context, long childId) {
        // With no selection, the row with the earliest notification_day is the one returned.
        super(context, TestsScreeningsUris.withDuplicatesRemoved(TestsScreeningsUris.CONTENT_URI), TestsScreeningMergedCursorHelper.columnNames, null, null, "notification_day ASC");
        mode = DEFAULT_MODE;
        mChildId = childId;
        setUpdateThrottle(500L);
    }

    /**
     * If the start and end day are both negative, then it matches all.
     */
    public static ContributorKey buildDayRangeSelection(final int startDate, final int endDate) {
        final String whereClause;
        final String[] args;

        // A bound is used only when it is greater than -1, and used bounds are inclusive. For
        // example, (3, -1) gives "notification_day >= ?" with ["3"], and (3, 7) gives both bounds
        // with ["3", "7"].
        if (startDate > -1) {
            if (endDate > -1) {
                whereClause = "notification_day >= ? AND notification_day <= ?";
                args = new String[]{String.valueOf(startDate), String.valueOf(endDate)};
            } else {
                whereClause = "notification_day >= ?";
                args = new String[] { String.valueOf(startDate) };
            }
        } else {
            if (endDate > -1) {
                whereClause = "notification_day <= ?";
                args = new String[]{String.valueOf(endDate)};
            } else {
                // With both bounds open, the selection and arguments are null and no rows are
                // filtered.
                whereClause = null;
                args = null;
            }
        }

        return new ContributorKey(whereClause, args);
    }

    @Override
    public final Object convertCursor(Cursor c) {
        // Any mode other than DEFAULT_MODE takes the list branch; each conversion builds a new
        // PregnancyWeek from mChildId.
        switch(mode) {
            case DEFAULT_MODE: {
                Object week = null;
                final TestsScreeningMergedCursorHelper helper = new TestsScreeningMergedCursorHelper(getContext(), c, new PregnancyWeek(mChildId));
                // moveToFirst reads the first row whatever the cursor position; an empty cursor
                // gives null.
                if (c.moveToFirst()) {
                    week = helper.read(c);
                }
                return week;
            }
            default: {
                // The list is sized from the row count, and rows are read with moveToNext from the
                // cursor's current position.
                ArrayList list = new ArrayList<>(c.getCount());
                final TestsScreeningMergedCursorHelper helper = new TestsScreeningMergedCursorHelper(getContext(), c, new PregnancyWeek(mChildId));
                while (c.moveToNext()) {
                    list.add(ScreeningContentEntry.of(helper.read(c)));
                }
                return list;
            }
        }
    }
}
