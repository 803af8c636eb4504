/*
 * Loads the most recent feeding activity for one child and user, leaving out op 4 rows. The query
 * is limited to one row and sorted by start date descending. convertData turns that single row
 * into an Activity through ActivityCursorHelper.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.zennezo.commons.contracts.ContractUtils;
import com.zennezo.content.WTEFeedingContract;
import com.zennezo.feeding.ActivityCursorHelper;
import com.zennezo.feeding.activities.Activity;
import com.zennezo.utils.CursorConvertLoader;
import com.zennezo.utils.restorerecords.RestoreRecord;

public class GetLastFeedingLoader extends CursorConvertLoader<Activity> {

    public final long userLocalId;
    public final long childLocalId;

    public GetLastFeedingLoader(@NonNull Context context, long userLocalId, long childLocalId) {
        super(context, ContractUtils.addQueryLimit(WTEFeedingContract.FeedingView.CONTENT_URI, 1),
                ActivityCursorHelper.PROJECTION,
                "child_local_id=? AND user_local_id=? AND op!=?",
                new String[]{String.valueOf(childLocalId), String.valueOf(userLocalId), String.valueOf(4)},
                "date_start DESC");
        this.userLocalId = userLocalId;
        this.childLocalId = childLocalId;
    }

    @Override
    public Activity convertData(Cursor data) {
        RestoreRecord<Activity> r = new ActivityCursorHelper(data);
        // Returns null when the cursor is empty or the helper makes no Activity from the row.
        if (data.moveToFirst()) {
            Activity activity = r.fromCursorRow(data);
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    public long getUserLocalId() {
        return userLocalId;
    }

    public long getChildLocalId() {
        return childLocalId;
    }
}
