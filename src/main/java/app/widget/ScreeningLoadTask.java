/*
 * Loads test and screening entries for a cycle day range as result type 1. It builds a selection
 * from cycleDay and cycleLength and queries the screenings URI with duplicates removed, highest
 * notification_day first. Each row is turned into a ScreeningContentEntry through
 * TestsScreeningMergedCursorHelper. It catches every Exception itself and returns the rows read so
 * far, so a failure gives a partial or empty list, never null.
 */
package app.widget;

import androidx.core.content.ContentResolverCompat;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zennezo.utils.PregnancyWeek;
import com.zennezo.utils.restorerecords.TestsScreeningMergedCursorHelper;

import java.util.ArrayList;
import java.util.List;

import app.sync2.TestsScreeningsUris;
import app.loaders2.NotificationDayLoader;
import util.ContributorKey;

public final class ScreeningLoadTask extends LoadTask {
    public final int cycleDay;
    public final int cycleLength;
    public final long profileId;

    public ScreeningLoadTask(Context context, long profileId, int cycleDay, int cycleLength) {
        super(1, context);
        this.profileId = profileId;
        this.cycleDay = cycleDay;
        this.cycleLength = cycleLength;
    }

    @Override
    public final List loadItems(Context context) {
        List tests = new ArrayList();
        try {
            ContentResolver resolver = context.getContentResolver();
            // The pair holds the selection string in first and its arguments in second, and the
            // query takes them in that order.
            ContributorKey selectionArgs = NotificationDayLoader.buildDayRangeSelection(cycleDay, cycleLength);
            // The final null is the cancellation signal, so this query cannot be cancelled once
            // started.
            Cursor cursor = ContentResolverCompat.query(resolver, TestsScreeningsUris.withDuplicatesRemoved(TestsScreeningsUris.CONTENT_URI),
                    TestsScreeningMergedCursorHelper.columnNames, (String) selectionArgs.first, (String[]) selectionArgs.second, "notification_day DESC", null);
            if (cursor != null) {
                try {
                    // The helper is given a PregnancyWeek built from profileId along with the
                    // cursor.
                    TestsScreeningMergedCursorHelper helper = new TestsScreeningMergedCursorHelper(context, cursor, new PregnancyWeek(profileId));
                    while (cursor.moveToNext()) {
                        tests.add(ScreeningContentEntry.of(helper.fromCursor(cursor)));
                    }
                } catch (Throwable throwable) {
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        throwable.addSuppressed(closeError);
                    }
                    throw throwable;
                }
                // Reached only when the loop ends normally, so the cursor is closed exactly once
                // on each path.
                cursor.close();
            }
            return tests;
        } catch (Exception e) {
            Log.e(ScreeningLoadTask.class.getName(), "", e);
            return tests;
        }
    }

}
