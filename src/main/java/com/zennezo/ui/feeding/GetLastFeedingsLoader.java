/*
 * Loads one user's and one child's activities from the last-activities feeding view and turns the
 * cursor into a list of Activity objects, sorted by date_start descending. The constructor fixes
 * the query, and convertData walks the returned cursor row by row through ActivityCursorHelper.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.zennezo.content.WTEFeedingContract;
import com.zennezo.feeding.ActivityCursorHelper;
import com.zennezo.feeding.activities.Activity;
import com.zennezo.utils.CursorConvertLoader;
import com.zennezo.utils.restorerecords.RestoreRecord;

import java.util.ArrayList;
import java.util.List;

public class GetLastFeedingsLoader extends CursorConvertLoader<List<Activity>> {

    public GetLastFeedingsLoader(@NonNull Context context, long userId, long childId) {
        // The three selection arguments bind in order to the child id, the user id and the op
        // value 4 that rows must not have.
        super(
                context,
                WTEFeedingContract.FeedingView.CONTENT_URI_LAST_ACTIVITIES,
                ActivityCursorHelper.PROJECTION,
                "child_local_id=? AND user_local_id=? AND op!=?",
                new String[] {
                        String.valueOf(childId),
                        String.valueOf(userId),
                        String.valueOf(4),
                },
                "date_start DESC"
        );
    }

    @Override
    public List<Activity> convertData(Cursor data) {
        final List<Activity> result = new ArrayList<>(data.getCount());
        // One helper is built for the whole cursor and reused for every row.
        final RestoreRecord<Activity> restoreRecord = new ActivityCursorHelper(data);
        while (data.moveToNext()) {
            Activity activity = restoreRecord.fromCursorRow(data);
            // Rows the helper returns as null are dropped, so the list can be shorter than the
            // cursor's count.
            if (activity != null) {
                result.add(activity);
            }
        }
        return result;
    }
}
