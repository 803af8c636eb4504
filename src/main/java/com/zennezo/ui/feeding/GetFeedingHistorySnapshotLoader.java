/*
 * Runs ActivityListLoader's activity query for one child and user and turns the cursor into a
 * SnapshotsBlock in the background. The constructor picks the snapshot factory once from the type
 * and liquid unit. convertData passes each cursor and that factory to
 * ActivityListLoader.buildSnapshots, and the stored ids, dates, type and unit only feed the
 * getters.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.zennezo.content.WTEFeedingContract;
import com.zennezo.feeding.ActivityCursorHelper;
import com.zennezo.feeding.datablocks.SnapshotsBlock;
import com.zennezo.utils.CursorConvertLoader;

/**
 * Loads a child's non-op-4 activities within [fromDate, toDate], newest first, and folds them into
 * a SnapshotsBlock via the factory for the given type and liquid unit. The older summary screen's
 * copy of ActivityListLoader (same query and fold, delivered as a LoaderResponse).
 */
public class GetFeedingHistorySnapshotLoader extends CursorConvertLoader<SnapshotsBlock> {

    public final long userLocalId;
    public final long childLocalId;
    public final long fromDate;
    public final long toDate;
    public final int type;
    public final FeedingEntryHolder snapshotsFactory;
    @NonNull
    public final LiquidUnit liquidUnit;

    public GetFeedingHistorySnapshotLoader(@NonNull Context context,
                                           long userLocalId, long childLocalId,
                                           long fromDate, long toDate,
                                           int type, @NonNull LiquidUnit liquidUnit) {
        // Selection, its arguments and the sort order all come from ActivityListLoader, so both
        // loaders read the same rows for the same inputs.
        super(context,
                WTEFeedingContract.FeedingView.CONTENT_URI, ActivityCursorHelper.PROJECTION,
                ActivityListLoader.SELECTION,
                ActivityListLoader.selectionArgs(userLocalId, childLocalId, fromDate, toDate),
                ActivityListLoader.SORT_ORDER);
        // The factory is resolved here, once per loader instance, and each conversion reuses it.
        this.snapshotsFactory = FeedingHistorySnapshotsFactory.getInstance(type, liquidUnit);
        this.type = type;
        this.userLocalId = userLocalId;
        this.childLocalId = childLocalId;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.liquidUnit = liquidUnit;
    }

    @Override
    public SnapshotsBlock convertData(Cursor data) {
        return ActivityListLoader.buildSnapshots(data, snapshotsFactory);
    }

    public long getUserLocalId() {
        return userLocalId;
    }

    public long getChildLocalId() {
        return childLocalId;
    }

    public long getFromDate() {
        return fromDate;
    }

    public long getToDate() {
        return toDate;
    }

    public int getType() {
        return type;
    }

    @NonNull
    public LiquidUnit getLiquidUnit() {
        return liquidUnit;
    }
}
