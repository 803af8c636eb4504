package com.zennezo.ui.feeding;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.zennezo.content.WTEFeedingContract;
import com.zennezo.feeding.ActivityCursorHelper;
import com.zennezo.feeding.activities.Activity;
import com.zennezo.feeding.datablocks.SnapshotsBlock;
import com.zennezo.utils.CursorConvertLoader;
import com.zennezo.utils.restorerecords.RestoreRecord;

/**
 * Loads a child's non-op-4 activities within [fromDate, toDate], newest first, and folds them into
 * a SnapshotsBlock via the factory for the given type and liquid unit.
 */
public class GetFeedingHistorySnapshotLoader extends CursorConvertLoader<SnapshotsBlock> {

    public final long userLocalId;
    public final long childLocalId;
    public final long fromDate;
    public final long toDate;
    public final int type;
    public final SnapshotsFactory snapshotsFactory;
    @NonNull
    public final LiquidUnit liquidUnit;

    public GetFeedingHistorySnapshotLoader(@NonNull Context context,
                                           long userLocalId, long childLocalId,
                                           long fromDate, long toDate,
                                           int type, @NonNull LiquidUnit liquidUnit) {
        // Both date bounds are inclusive. Arguments follow the order of the placeholders: child,
        // user, op, from, to.
        super(context,
                WTEFeedingContract.FeedingView.CONTENT_URI, ActivityCursorHelper.PROJECTION,
                "child_local_id=? AND user_local_id=? AND op!=? AND date_start>=? AND date_start<=?",
                new String[]{String.valueOf(childLocalId), String.valueOf(userLocalId), String.valueOf(4), String.valueOf(fromDate), String.valueOf(toDate)},
                "date_start DESC");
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
        RestoreRecord<Activity> restoreRecord = new ActivityCursorHelper(data);
        Activity activity;
        // Rows that don't restore to an activity are skipped.
        while (data.moveToNext()) {
            activity = restoreRecord.fromCursorRow(data);
            if (activity != null) {
                snapshotsFactory.addActivity(activity);
            }
        }
        SnapshotsBlock result = snapshotsFactory.createDataBlock();
        // The factory accumulates state across addActivity calls, so it is cleared after building;
        // the next load then starts empty.
        snapshotsFactory.clear();
        return result;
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
