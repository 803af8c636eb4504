/*
 * Daily-read-status helper created with the number 8 that stores each new status on the list
 * fragment's adapter and then refreshes the adapter.
 */
package com.zennezo.ui.feeding;

import android.content.Context;

import androidx.loader.app.LoaderManager;

public final class FeedingSummaryObserverLoader extends DailyReadStatusLoader.Helper {
    public final FeedingListFragment owner;

    public FeedingSummaryObserverLoader(Context context, FeedingListFragment feedingListFragment, LoaderManager loaderManager2) {
        super(context, loaderManager2, 8);
        this.owner = feedingListFragment;
    }

    @Override
    public final void onDailyReadStatus(DailyReadStatus dailyReadStatus) {
        FeedingAdapter2 feedingAdapter2 = this.owner.adapter;
        // Compared by reference, so the same status object delivered again causes no refresh; with
        // no adapter the status is dropped.
        if (feedingAdapter2 != null && feedingAdapter2.sectionExtra != dailyReadStatus) {
            feedingAdapter2.sectionExtra = dailyReadStatus;
            feedingAdapter2.refresh();
        }
    }
}
