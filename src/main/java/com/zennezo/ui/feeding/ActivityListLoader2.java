/*
 * Loads a page of activity rows from a content provider, newest start time first, and maps each
 * row through ActivityCursorHelper. The static create method builds the SQL selection. It starts
 * from FeedingCursorLoader.buildSelection for the outer range, then appends optional start-time
 * bounds, an excluded-type list and a media condition. For each placeholder it appends, it adds
 * one bound argument in the same order. Paging, projection and sorting are handed to
 * PagedCursorLoader through the constructor.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.activity.Activity2;
import mapper.CursorMapper;
import app.loaders2.PagedCursorLoader;
import app.sync2.ProviderUtils;
import util.ContributorKey;
import com.zennezo.feeding.ActivityCursorHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class ActivityListLoader2 extends PagedCursorLoader {
    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    public final FilterState filter;
    public final long fromTime;
    public final long toTime;

    public ActivityListLoader2(Context context,
                               Uri uri,
                               String selection,
                               String[] selectionArgs,
                               int offset,
                               int limitCount,
                               FilterState filter,
                               long fromTime,
                               long toTime,
                               int flags) {
        // Rows are ordered by date_start descending, so offset 0 is the newest activity.
        super(context, uri, ActivityCursorHelper.PROJECTION, selection, selectionArgs,
                "date_start DESC", offset, limitCount, flags,
                Activity2.class);
        this.filter = filter;
        this.fromTime = fromTime;
        this.toTime = toTime;
    }

    @Override
    public final CursorMapper createItemReader(Cursor cursor) {
        return new ActivityCursorHelper(cursor);
    }

    public static ActivityListLoader2 create(
            Context context,
            Uri uri,
            long startRange,
            long endRange,
            long fromTime,
            long toTime,
            int offset,
            int limitCount,
            FilterState filter,
            int flags) {
        StringBuilder selection;
        List<String> selectionArgs;
        {
            ContributorKey builder = FeedingCursorLoader.buildSelection(startRange, endRange);
            selection = new StringBuilder((String) builder.first);
            selectionArgs = new LinkedList<>();
            Collections.addAll(selectionArgs, (String[]) builder.second);
        }
        // Long.MIN_VALUE means no bound; any other value adds an inclusive limit on date_start.
        if (fromTime != Long.MIN_VALUE) {
            selection.append(" AND date_start>=?");
            selectionArgs.add(String.valueOf(fromTime));
        }
        if (toTime != Long.MIN_VALUE) {
            selection.append(" AND date_start<=?");
            selectionArgs.add(String.valueOf(toTime));
        }
        if (filter != null) {
            // Exclude type
            {
                // Builds one "?" per excluded id and binds each id as a string, so ids [3, 7] give
                // "?,?," trimmed to "?,?" and the clause " AND activity_type NOT IN (?,? )" with
                // arguments "3" and "7". The empty case is skipped because "NOT IN ()" would be
                // invalid SQL.
                ArrayList<Integer> excludedIds = filter.getExcludedIds();
                if (!excludedIds.isEmpty()) {
                    StringBuilder vestiges = new StringBuilder();
                    for (Integer etype : excludedIds) {
                        vestiges.append("?,");
                        selectionArgs.add(String.valueOf(etype));
                    }
                    // Drops the trailing comma; the list is non-empty here, so there is always one
                    // to drop.
                    vestiges.setLength(vestiges.length() - 1);

                    selection.append(" AND activity_type NOT IN (")
                            .append(vestiges)
                            .append(" )");
                }
            }
            // Media
            Boolean flag = filter.flag;
            // A null flag adds no media condition. True keeps rows whose merged_metric_values
            // lacks an empty "media" array and whose type is the first entry of
            // ProviderUtils.TITLE_INDEXES; false uses the negation of that condition. The single
            // type is bound as one placeholder argument.
            if (flag != null) {
                int titleType = ProviderUtils.TITLE_INDEXES[0];
                StringBuilder vestiges = new StringBuilder();
                vestiges.append("?,");
                selectionArgs.add(String.valueOf(titleType));
                vestiges.setLength(vestiges.length() - 1);
                if (flag) {
                    selection.append(" AND (merged_metric_values NOT LIKE '%\"media\":[]%' AND activity_type IN (")
                            .append(vestiges)
                            .append("))");
                } else {
                    selection.append(" AND (merged_metric_values LIKE '%\"media\":[]%' OR activity_type NOT IN (")
                            .append(vestiges)
                            .append("))");
                }
            }
        }
        // The argument list becomes an array in insertion order, which matches the order in which
        // the placeholders were appended.
        return new ActivityListLoader2(
                context,
                uri,
                selection.toString(),
                selectionArgs.toArray(new String[0]),
                offset,
                limitCount,
                filter,
                fromTime,
                toTime,
                flags);
    }

}
