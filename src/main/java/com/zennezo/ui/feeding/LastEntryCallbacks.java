package com.zennezo.ui.feeding;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ui.LoaderUtils;
import com.zennezo.utils.LoaderResponse;

/**
 * FeedingTrackerFragment's loader 1 (its d_2 kind 14), as the older tracker home's
 * (FeedingHistoryParentFragment) is: the newest entry of the screen's user and child. A failed load
 * is destroyed, so that the next view queries again instead of getting the failure back.
 */
public final class LastEntryCallbacks {

    private LastEntryCallbacks() {
    }

    @SuppressWarnings("unchecked")
    public static Loader<Object> createLoader(FeedingTrackerFragment fragment, Bundle args) {
        return (Loader) new GetLastFeedingLoader(fragment.requireContext(),
                args.getLong(TrackerActivity.EXTRA_USER_LOCAL_ID, -1L),
                args.getLong(TrackerActivity.EXTRA_CHILD_LOCAL_ID, -1L));
    }

    public static void onLoaded(FeedingTrackerFragment fragment, Loader<Object> loader, LoaderResponse<?> data) {
        if (data != null && data.exception != null) {
            LoaderUtils.destroyLoader(LoaderManager.getInstance(fragment), loader.getId());
        }
    }
}
