/*
 * Loader helper on id 8 that pushes each daily read status into the host fragment's adapter. The
 * adapter is refreshed only when it exists and the status is a different object from the one it
 * holds, so delivering the same instance again triggers no refresh.
 */
package com.zennezo.ui.feeding;

import android.content.Context;

import androidx.loader.app.LoaderManager;

public final class FeedingStateAdapter extends DailyReadStatusLoader.Helper {
    public final FeedingHistoryFragment host;

    public FeedingStateAdapter(Context context, FeedingHistoryFragment host, LoaderManager loaderManager) {
        super(context, loaderManager, 8);
        this.host = host;
    }

    @Override
    public final void onDailyReadStatus(DailyReadStatus status) {
        final FeedingAdapter2 adapter = host.adapter;
        if (adapter != null && adapter.sectionExtra != status) {
            adapter.sectionExtra = status;
            adapter.refresh();
        }
    }
}
