package com.zennezo.ui.feeding;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

import app.activity.Activity2;
import app.loaders2.PagedCursorLoader;
import com.zennezo.feeding.ActivityCursorHelper;
import mapper.CursorMapper;
import util.ContributorKey;

/**
 * The paged history of a timeline: pageCount pages of pageSize entries from page `page` on, of one
 * user's entries (and one child's; -1 for the journal, which has none), newest first, started
 * within [fromDate, toDate] (Long.MIN_VALUE leaves an end open) and without the activity types the
 * filter switches off. MultiLoaderCallbacks runs it for the feeding timeline (the merged feeding
 * entries) and the journal timeline (the merged journal entries); the timelines compare a running
 * loader's fields with a new request to decide whether it must restart.
 */
public final class FeedingLoader extends PagedCursorLoader {
    public final long userLocalId;
    public final long childLocalId;
    public final long fromDate;
    public final long toDate;
    public final int pageCount;
    public final FilterState filterState;

    public FeedingLoader(Context context, Uri uri, long userLocalId, long childLocalId, long fromDate,
            long toDate, int page, int pageCount, FilterState filterState, int pageSize,
            String selection, String[] selectionArgs) {
        super(context, uri, ActivityCursorHelper.PROJECTION, selection, selectionArgs, "date_start DESC",
                page, pageCount, pageSize, Activity2.class);
        this.userLocalId = userLocalId;
        this.childLocalId = childLocalId;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.pageCount = pageCount;
        this.filterState = filterState;
    }

    /**
     * The entries of a user and child (FeedingCursorLoader.buildSelection), then the date bounds
     * that are set, then the excluded types: for example user 2, no child, from 1000 and type 11
     * off give "child_local_id IS NULL AND user_local_id =? AND op !=? AND date_start>=? AND
     * activity_type NOT IN (?)" with ["2", "4", "1000", "11"].
     */
    public static FeedingLoader getJournalInstance(Context context, Uri uri, long userLocalId,
            long childLocalId, long fromDate, long toDate, int page, int pageCount,
            FilterState filterState, int pageSize) {
        final ContributorKey base = FeedingCursorLoader.buildSelection(userLocalId, childLocalId);
        final StringBuilder selection = new StringBuilder((String) base.first);
        final ArrayList<String> args = new ArrayList<>(Arrays.asList((String[]) base.second));
        if (fromDate != Long.MIN_VALUE) {
            selection.append(" AND date_start>=?");
            args.add(String.valueOf(fromDate));
        }
        if (toDate != Long.MIN_VALUE) {
            selection.append(" AND date_start<=?");
            args.add(String.valueOf(toDate));
        }
        final ArrayList<Integer> excluded = filterState != null ? filterState.getExcludedIds() : null;
        if (excluded != null && !excluded.isEmpty()) {
            selection.append(" AND activity_type NOT IN (");
            for (int i = 0; i < excluded.size(); i++) {
                selection.append(i == 0 ? "?" : ",?");
                args.add(String.valueOf(excluded.get(i)));
            }
            selection.append(')');
        }
        return new FeedingLoader(context, uri, userLocalId, childLocalId, fromDate, toDate, page,
                pageCount, filterState, pageSize, selection.toString(), args.toArray(new String[0]));
    }

    @Override
    public CursorMapper createItemReader(Cursor c) {
        return new ActivityCursorHelper(c);
    }
}
