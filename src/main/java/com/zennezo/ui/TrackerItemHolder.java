/*
 * A mini timer view whose behaviour depends on the kind set by its constructor. Kind 0 targets a
 * MainActivityLoaderCallbacks and kind 1 targets a TrackerActivity. In kind 0, stopping the timer
 * sets the activity's initialized flag, and a long click on an entry clears it. In kind 1, a long
 * click shows a tooltip for the session or marks one as pending. A finish click may be handled
 * locally: the timer is paused, the view is hidden, the pager is moved and a tracking event is
 * sent. Every other case goes to the base class behaviour.
 */
package com.zennezo.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.breastfeeding.BreastfeedingSession;
import app.breastfeeding.TimerBinder;
import app.tracking4.TrackingManager;

import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.ui.feeding.TrackerActivity;

import java.util.LinkedHashMap;

public final class TrackerItemHolder extends MiniTimerView {
    @Override
    public void stopTimer() {
        switch (kind) {
            case 1:
                super.stopTimer();
                break;
            default:
                // In kind 0 the base stop runs first, and then initialized on the target's
                // activity is set to true; onEntryLongClicked sets it back to false.
                super.stopTimer();
                ((MainActivityLoaderCallbacks) target).activity.initialized = true;
        }
    }

    @Override
    public final void onEntryLongClicked(final BreastfeedingSession session) {
        switch (kind) {
            case 1:
                super.onEntryLongClicked(session);

                final TrackerActivity activity = (TrackerActivity) target;
                // The tooltip is shown only while the activity is resumed; otherwise
                // tooltipPending records the request.
                if (activity.resumed) {
                    activity.showTooltipFor(session);
                } else {
                    activity.tooltipPending = true;
                }
                break;
            default:
                super.onEntryLongClicked(session);

                ((MainActivityLoaderCallbacks) target).activity.initialized = false;
        }
    }

    @Override
    public void onFinishClick(View v, TimerBinder handle) {
        switch (kind) {
            case 1:
                TrackerActivity activity = (TrackerActivity) target;
                // Takes over only when the breast panel's entry bit is set and the running timer
                // belongs to the active child. Otherwise it falls through to the default finish handling.
                if ((activity.entryFlags & 1) == 1 &&
                        this.timerBinder != null &&
                        this.timerBinder.getState() != null &&
                        activity.childLocalId == this.timerBinder.getState().childLocalId) {
                    // The timer is paused, not finished, and the mini timer container is hidden.
                    handle.pause();
                    container.setVisibility(View.GONE);

                    // breastTabIndex is -1 when there is no such tab, and then the pager is not
                    // moved.
                    final int selectedPosition = activity.breastTabIndex;
                    // The breastfeeding tab is shown; -1 (no such tab) leaves the pager alone.
                    if (activity.multiPane && selectedPosition > -1) {
                        activity.viewPager.setCurrentItem(selectedPosition, true);
                    }
                    final TrackingManager tracker = activity.getTracker();
                    final String category = tracker.getCurrentSection();
                    final String screen = tracker.getCurrentScreen();
                    LinkedHashMap screenParams = tracker.buildScreenParams(category, screen);
                    // The event carries the current section and screen, plus this timer type.
                    screenParams.put("Timer_type", "mini_timer");
                    tracker.dispatchEvent(null, "Finish_tracking_tap",
                            screenParams);
                    // This break skips the default case; when the condition fails, control falls
                    // through to the base finish handling.
                    break;
                }
                // fall through
            default:
                super.onFinishClick(v, handle);
        }
    }

    public final int kind;
    public final Object target;

    /**
     * Kind 0: the target is the loader callbacks, and the base view gets no host.
     */
    public TrackerItemHolder(MainActivityLoaderCallbacks activity, ViewGroup container) {
        super(container, null, false);
        this.kind = 0;
        this.target = activity;
    }

    public TrackerItemHolder(TrackerActivity activity, ViewGroup container,
                                @NonNull TrackerActivity host) {
        // Kind 1: the same TrackerActivity type is given both as the target for casts and as the
        // base view's host.
        super(container, host, true);
        this.kind = 1;
        this.target = activity;
    }
}
