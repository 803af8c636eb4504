/*
 * Fans each AdViewHandler call out to a list of handlers in list order, so several trackers act as
 * one.
 */
package app.tracking4;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class CompositeViewTracker implements AdViewHandler {

    public final ArrayList<AdViewHandler> trackers;

    /**
     * Holds the caller's list itself, so later changes to that list change which handlers are
     * called. An exception from one handler stops the calls to the handlers after it.
     */
    public CompositeViewTracker(@NonNull ArrayList<AdViewHandler> trackers) {
        this.trackers = trackers;
    }

    @Override
    public void bind(@NonNull View adView) {
        for (AdViewHandler tracker: trackers) {
            tracker.bind(adView);
        }
    }

    @Override
    public void onAdShown() {
        for (AdViewHandler tracker: trackers) {
            tracker.onAdShown();
        }
    }

    @Override
    public void destroy() {
        for (AdViewHandler tracker: trackers) {
            tracker.destroy();
        }
    }
}
