/*
 * Receives the daily read status from a DailyReadStatusLoader helper and hands it to the tracker's
 * reading widget when that widget exists.
 */
package com.zennezo.ui.feeding;

import android.content.Context;

import androidx.loader.app.LoaderManager;

public final class TrackerDataListener extends DailyReadStatusLoader.Helper {

    public final AbstractFeedingFragment tracker;

    public TrackerDataListener(AbstractFeedingFragment tracker, Context context, LoaderManager loaderManager2) {
        super(context, loaderManager2, 6);
        this.tracker = tracker;
    }

    @Override
    public final void onDailyReadStatus(DailyReadStatus status) {
        // The widget may be null, and the status is then dropped.
        if (tracker.recommendedReadingWidget != null) {
            tracker.recommendedReadingWidget.setGroup(status);
        }
    }

}
