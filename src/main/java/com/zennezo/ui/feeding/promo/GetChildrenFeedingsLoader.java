/*
 * Loads a user's children from the child content URI and turns them into a ChildrenFeedingsStatus
 * whose class depends on the status type. For each active child with a reported birth, it queries
 * that child's feeding activities and adds the child together with its last feeding. An active
 * child without a reported birth is passed to setPregnancyChild instead. After all rows are read,
 * calculateActionTypes derives the final state. The hasRecords field carries each feeding query's
 * outcome from getLastFeeding back to convertData.
 */
package com.zennezo.ui.feeding.promo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.zennezo.content.WTEContract;
import com.zennezo.content.WTEFeedingContract;
import com.zennezo.content.model.Child;
import com.zennezo.feeding.ActivityCursorHelper;
import com.zennezo.feeding.activities.Activity;
import com.zennezo.ui.feeding.FeedingTypeWithInput;
import com.zennezo.ui.feeding.FeedingUtils;
import com.zennezo.utils.CursorConvertLoader;
import com.zennezo.net.commands.StoredRecords;
import com.zennezo.utils.restorerecords.ChildCursorHelper;
import com.zennezo.utils.restorerecords.RestoreRecord;

import java.util.ArrayList;
import java.util.List;

public class GetChildrenFeedingsLoader extends CursorConvertLoader<ChildrenFeedingsStatus> {

    /**
     * 1 builds a ToolsChildrenFeedingsStatus; any other value builds a
     * PromoChildrenFeedingsStatus.
     */
    public final int statusType;
    public final long userLocalId;
    /**
     * Reflects only the most recent getLastFeeding call: false on entry, and true once a readable
     * activity row is seen.
     */
    public boolean hasRecords;

    public GetChildrenFeedingsLoader(@NonNull Context context, long userLocalId, int statusType) {
        // Only child rows whose mUserId equals the given user id are selected.
        super(context,
                WTEContract.Child.CONTENT_URI,
                ChildCursorHelper.PROJECTION,
                "mUserId=?",
                new String[]{String.valueOf(userLocalId)},
                null);
        this.userLocalId = userLocalId;
        this.statusType = statusType;
    }

    @Override
    public ChildrenFeedingsStatus convertData(Cursor cursor) {
        StoredRecords.ChildRows childRestoreRecord = new StoredRecords.ChildRows(cursor);
        ChildrenFeedingsStatus status = createChildrenFeedingsStatus(statusType);

        while (cursor.moveToNext()) {
            Child child = childRestoreRecord.fromCursorRow(cursor);
            // Inactive children are skipped entirely and count neither as born nor as pregnancy.
            if (!child.isActive()) {
                continue;
            }

            if (child.isReportedBirth()) {
                // getLastFeeding must run before setHasRecords, since it is what sets hasRecords
                // for this child.
                status.addChildWithType(child, getLastFeeding(child.getLocalId()));
                status.setHasRecords(hasRecords);
            } else {
                status.setPregnancyChild(child);
            }
        }

        // Called once, after every row, so the derived state sees all children.
        status.calculateActionTypes();

        return status;
    }

    @NonNull
    private ChildrenFeedingsStatus createChildrenFeedingsStatus(int statusType) {
        ChildrenFeedingsStatus status;
        if (statusType == 1) {
            status = new ToolsChildrenFeedingsStatus();
        } else {
            status = new PromoChildrenFeedingsStatus();
        }
        return status;
    }

    public long getUserLocalId() {
        return userLocalId;
    }

    /**
     * Returns an empty FeedingTypeWithInput, with hasRecords false, if the query cursor is null.
     */
    public FeedingTypeWithInput getLastFeeding(long childLocalId) {
        hasRecords = false;
        FeedingTypeWithInput result = new FeedingTypeWithInput();

        List<Activity> activities;
        ContentResolver cr = getContext().getContentResolver();
        // Selects this child's and user's activities whose op is not 4, with the earliest start
        // date first, so FeedingUtils receives the list in start order.
        Cursor cursor = cr.query(WTEFeedingContract.FeedingView.CONTENT_URI_LAST_ACTIVITIES,
                ActivityCursorHelper.PROJECTION,
                "child_local_id=? AND user_local_id=? AND op!=?",
                new String[]{
                        String.valueOf(childLocalId),
                        String.valueOf(userLocalId),
                        String.valueOf(4)
                },
                "date_start ASC");
        if (cursor != null) {
            try {
                activities = new ArrayList<>(cursor.getCount());
                RestoreRecord<Activity> activityRestoreRecord = new ActivityCursorHelper(cursor);
                while (cursor.moveToNext()) {
                    Activity activity = activityRestoreRecord.fromCursorRow(cursor);
                    // Rows the helper cannot convert are skipped and do not set hasRecords.
                    if (activity != null) {
                        activities.add(activity);
                        hasRecords = true;
                    }
                }
                result = FeedingUtils.getLastFeedingTypeWithInput(activities);
            } finally {
                cursor.close();
            }
        }

        return result;
    }
}
