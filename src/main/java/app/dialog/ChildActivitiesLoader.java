/*
 * Loads the user's children and turns the cursor into one selection object whose subclass depends
 * on the selection mode. For each live child with a reported birth it queries the latest merged
 * feeding rows, converts them to activities and stores a formatted feeding status for that child.
 * A live child without a reported birth is kept as the pregnancy child instead. Each conversion
 * re-registers a content observer on the merged feeding URI, and cancel or reset unregister it.
 * The selection's reset() runs last and derives its status from the collected data.
 */
package app.dialog;

import app.breastfeeding.ContentChangeNotifier;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.activity.Activity2;
import app.sync2.Children;
import app.sync2.FeedingMerged;
import app.ads2.Child;

import com.zennezo.feeding.ActivityCursorHelper;
import com.zennezo.ui.feeding.FeedingTypeLiquid;
import com.zennezo.utils.ConvertingCursorLoader;
import com.zennezo.utils.Outcome;
import com.zennezo.utils.restorerecords.ChildCursorHelper;

import ads2.TextFormatter;

import java.util.ArrayList;
import java.util.List;

public final class ChildActivitiesLoader extends ConvertingCursorLoader {

    /**
     * Both the children query and each per-child feeding query filter on this id.
     */
    public final long userId;
    public final int selectionMode;
    /**
     * Built with a main-looper handler; it is registered in convertCursor and unregistered in
     * onCanceled and onReset.
     */
    public final ContentChangeNotifier contentObserver =
            new ContentChangeNotifier(this, new Handler(Looper.getMainLooper()));

    public ChildActivitiesLoader(Context context, int selectionMode, long userId) {
        super(
                context,
                Children.CONTENT_URI,
                ChildCursorHelper.COLUMNS,
                "mUserId=?",
                new String[]{String.valueOf(userId)},
                null
        );
        this.userId = userId;
        this.selectionMode = selectionMode;
    }

    @Override
    public final Object convertCursor(@NonNull Cursor cursor) {
        // Unregistering first keeps the observer registered only once, even though convertCursor
        // runs on every reload. Because notifyForDescendants is false, only that exact URI is
        // watched.
        getContext().getContentResolver().unregisterContentObserver(contentObserver);
        getContext().getContentResolver().registerContentObserver(FeedingMerged.CONTENT_URI, false, contentObserver);
        ChildCursorHelper helper = new ChildCursorHelper(cursor);
        ChildrenFeedingsStatus selection;
        // Mode 1 yields a ChildSelection and any other value yields a TrackingSelection. The
        // status of 0 set here is overwritten by reset() after the loop.
        if (selectionMode == 1) {
            ChildSelection childSelection = new ChildSelection(1);
            selection = childSelection;
            childSelection.status = 0;
        } else {
            TrackingSelection trackingSelection = new TrackingSelection(2);
            selection = trackingSelection;
            trackingSelection.status = 0;
        }
        while (cursor.moveToNext()) {
            Child child = helper.fromCursor(cursor);
            // Children that are not live are skipped entirely. Live ones without a reported birth
            // replace pregnancyChild, so the last such row wins.
            if (child.isLive) {
                if (child.hasReportedBirth) {
                    boolean hasRecords;
                    FeedingTypeLiquid feedingStatus = new FeedingTypeLiquid();
                    {
                        // Rows whose op equals 4 are excluded, and rows come oldest first by
                        // date_start.
                        Cursor cs = getContext().getContentResolver().query(
                                FeedingMerged.CONTENT_LAST_URI,
                                ActivityCursorHelper.PROJECTION,
                                "child_local_id=? AND user_local_id=? AND op!=?",
                                new String[]{String.valueOf(child.localId), String.valueOf(userId), String.valueOf(4)},
                                "date_start ASC"
                        );
                        if (cs != null) {
                            try {
                                List<Activity2> items = new ArrayList<>(cs.getCount());
                                ActivityCursorHelper activityCursorHelper = new ActivityCursorHelper(cs);
                                while (cs.moveToNext()) {
                                    Activity2 item = activityCursorHelper.toActivity(cs);
                                    // Rows the helper cannot convert come back null and are left
                                    // out of both the record check and the feeding status.
                                    if (item != null) {
                                        items.add(item);
                                    }
                                }
                                hasRecords = !items.isEmpty();
                                feedingStatus = TextFormatter.toFeedingStatus(items);
                            } finally {
                                // Closed in finally, so the cursor is released even if conversion
                                // or formatting throws.
                                cs.close();
                            }
                        } else {
                            // With no cursor the child still gets a map entry, holding the freshly
                            // constructed FeedingTypeLiquid.
                            hasRecords = false;
                        }
                    }
                    selection.childrenFeedings.put(child, feedingStatus);
                    selection.hasRecords = hasRecords;
                } else {
                    selection.pregnancyChild = child;
                }
            }
        }
        selection.reset();
        return selection;
    }

    @Override
    public final void onCanceled(Object result) {
        super.onCanceled(result);
        getContext().getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public final void onReset() {
        super.onReset();
        getContext().getContentResolver().unregisterContentObserver(contentObserver);
    }
}
