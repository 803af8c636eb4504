/*
 * Handles results from a pregnancy detail fragment's update loaders. A result counts as success
 * only when it is non-null and its value is Boolean.TRUE. On success, loaders 0 and 1 log
 * baby-name and baby-gender events, and loader 3 refreshes the feed app widgets if the fragment is
 * still attached. For every id and outcome, progress is then hidden, fields are re-enabled and the
 * outcome is animated. onLoaderRemoved does the reverse, showing progress and disabling the
 * fields.
 */
package com.zennezo.ui.fragment;

import android.content.Context;

import androidx.loader.app.LoaderManager;
import app.taskloader.Loader;

import com.zennezo.widget.FeedAppWidget;
import app.loaders2.ChildUpdateLoaderBase;
import app.loaders2.SyncResult2;
import app.tracking4.TrackingManager;

public final class WidgetLoaderCallbacks extends ChildUpdateLoaderBase {

    public final PregnancyDetailFragment fragment;

    public WidgetLoaderCallbacks(final PregnancyDetailFragment fragment,
            final Context context, LoaderManager manager) {
        super(context, manager);
        this.fragment = fragment;
    }

    @Override
    public final void onResult(final Loader loader, final SyncResult2 result) {
        // A null result, or any value other than TRUE including null, counts as failure.
        final boolean success = result != null && Boolean.TRUE.equals(result.value);

        final int id = loader.getId();
        final PregnancyDetailFragment fragment = this.fragment;
        switch (id) {
            case 0: {
                if (success) {
                    TrackingManager tm = fragment.getTracker();
                    tm.dispatchEvent(null, "Personalize_baby_name", tm.buildScreenParams("Update_profile", "Settings"));
                }
                break;
            }
            case 1: {
                if (success) {
                    TrackingManager tm = fragment.getTracker();
                    tm.dispatchEvent(null, "Personalize_baby_gender", tm.buildScreenParams("Update_profile", "Settings"));
                }
                break;
            }
            case 3: {
                // Widgets are refreshed only while the fragment has a host.
                if (success && fragment.getHost() != null) {
                    FeedAppWidget.updateWidgets(getContext());
                }
                break;
            }
        }
        // These run after the switch for every id, including ids that have no case.
        fragment.setProgressVisible(false);
        fragment.setFieldsEnabled(true);
        fragment.animateVisibility(success);
    }

    @Override
    public final void onLoaderRemoved(final int id) {
        final PregnancyDetailFragment fragment = this.fragment;
        fragment.setProgressVisible(true);
        fragment.setFieldsEnabled(false);
    }
}
