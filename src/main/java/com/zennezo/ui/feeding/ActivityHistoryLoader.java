/*
 * Queries activity rows through a cursor loader and turns the result into at most one Activity2:
 * the first row in the sort order, or null when no row matches. The factory methods build the
 * where clause and its arguments from a start time and an optional end time with
 * FeedingCursorLoader.buildSelection, and they pick the content URI. forStartOnward passes -1 as
 * the end and narrows the query to one activity_type. The chosen start and end are kept on the
 * loader for its users.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.util2.AppUtils;
import util.ContributorKey;
import app.activity.Activity2;
import app.sync2.FeedingMerged;
import app.sync2.JournalMerged;

import com.zennezo.feeding.ActivityCursorHelper;
import com.zennezo.utils.ConvertingCursorLoader;

import java.util.Arrays;

/**
 * Loads the most recent activity starting from the given time, optionally up to an end time.
 */
public final class ActivityHistoryLoader extends ConvertingCursorLoader {
    public final long mStartTime;
    public final long mEndTime;
    
    public ActivityHistoryLoader(Context context, Uri uri, long startTime, long endTime,
            String selection, String[] selectionArgs) {
        // Descending date_start puts the latest activity first, and that row is the only one
        // convertCursor reads.
        super(context, AppUtils.appendLmParam(uri), ActivityCursorHelper.PROJECTION,
                selection, selectionArgs, "date_start DESC");
        mStartTime = startTime;
        mEndTime = endTime;
    }

    /** The first row in the given order: "date_start ASC" loads the earliest activity instead. */
    public ActivityHistoryLoader(Context context, Uri uri, long startTime, long endTime,
            String selection, String[] selectionArgs, String sortOrder) {
        super(context, AppUtils.appendLmParam(uri), ActivityCursorHelper.PROJECTION, selection, selectionArgs, sortOrder);
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public static ActivityHistoryLoader forRange(Context context, long startTime, long endTime) {
        final ContributorKey selection = FeedingCursorLoader.buildSelection(startTime, endTime);
        return new ActivityHistoryLoader(context, FeedingMerged.CONTENT_URI,
                startTime, endTime, (String) selection.first, (String[]) selection.second);
    }

    public static ActivityHistoryLoader forStartOnward(Context context, long startTime) {
        final ContributorKey selection = FeedingCursorLoader.buildSelection(startTime, -1);
        // The selection pair holds the where clause first and its arguments second. The extra
        // argument goes last because its placeholder is added at the end of the clause, so with n
        // arguments from buildSelection the new one takes index n.
        final String[] args = (String[]) selection.second;
        final String[] selectionArgs = Arrays.copyOf(args, args.length + 1);
        selectionArgs[args.length] = String.valueOf(9);
        return new ActivityHistoryLoader(context, JournalMerged.CONTENT_URI,
                startTime, -1, (String) selection.first + " AND activity_type=?", selectionArgs);
    }

    @Override
    public final Object convertCursor(Cursor cursor) {
        Activity2 ret = null;
        final ActivityCursorHelper helper = new ActivityCursorHelper(cursor);
        // An empty cursor leaves ret null.
        if (cursor.moveToFirst()) {
            ret = helper.toActivity(cursor);
        }
        return ret;
    }
}
