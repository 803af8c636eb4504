/*
 * Daily-read-status helper created with the number 5 that passes each status it receives to the
 * panel fragment's start panel.
 */
package com.zennezo.ui.feeding;

import android.content.Context;

import app.feed.ui.HorizontalListViewHolder;
import androidx.loader.app.LoaderManager;

public final class FeedingSummaryLoader extends DailyReadStatusLoader.Helper {
    public final BreastFeedingPanelFragment fragment;

    public FeedingSummaryLoader(BreastFeedingPanelFragment breastFeedingPanelFragment, Context context, LoaderManager loaderManager2) {
        super(context, loaderManager2, 5);
        this.fragment = breastFeedingPanelFragment;
    }

    @Override
    public final void onDailyReadStatus(DailyReadStatus dailyReadStatus) {
        HorizontalListViewHolder horizontalListViewHolder = this.fragment.startPanel;
        // Skipped while the start panel is not yet set.
        if (horizontalListViewHolder != null) {
            horizontalListViewHolder.setGroup(dailyReadStatus);
        }
    }
}
