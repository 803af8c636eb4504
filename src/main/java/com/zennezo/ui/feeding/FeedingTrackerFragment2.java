package com.zennezo.ui.feeding;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.utils.ObserverRegistry;

import app.ads2.Child;

/**
 * Feeding tracker screen that receives updates from its TrackerActivity host only while its view
 * exists (other hosts send none).
 */
public abstract class FeedingTrackerFragment2
extends BaseFeedingFragment<FeedingScreenListener> {

    public final FragmentTarget listener = new FragmentTarget(this, 1);

    public void onTrackerUpdate(@Nullable Child data) {
    }

    @Override
    public final Class<FeedingScreenListener> getHostClass() {
        return FeedingScreenListener.class;
    }

    @Override
    public final String getDescription() {
        return "Feeding Tracker";
    }

    @Override
    public String getImageUrl() {
        return "tool";
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a TrackerActivity host sends target updates (the older feeding history hosts the
        // screen in FeedingHistoryParentFragment, which has none).
        if (!(host instanceof TrackerActivity)) {
            return;
        }
        TrackerActivity activity = (TrackerActivity) host;
        ObserverRegistry observers = activity.updateObservers;
        // Unregistering first keeps the listener from being registered twice when the view is
        // recreated.
        observers.unregister(listener);
        activity.updateObservers.register(listener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!(host instanceof TrackerActivity)) {
            return;
        }
        TrackerActivity activity = (TrackerActivity) host;
        // Paired with the registration in onViewCreated, so no updates arrive once the view is
        // gone.
        activity.updateObservers.unregister(listener);
    }
}
