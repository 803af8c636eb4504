/*
 * Lets the open feeding screens hold back a tap on the done button or a tab change. onTouch
 * records which action the touched view would trigger and feeds the touch to a GestureDetector. On
 * a single tap, applyAction offers that action to the registered screens, and a screen that takes
 * it over swallows the tap. Tab changes go through the tab listener: an intercepted change is
 * undone by selecting the left tab again, and tabPosition remembers that tab in the meantime.
 */
package com.zennezo.ui.feeding;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.zennezo.R;

public final class TrackerGestureHandler extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener, TabLayout.OnTabSelectedListener {
    public final TrackerActivity activity;
    public TrackerAction pendingAction;
    public GestureDetector gestureDetector;
    /**
     * -1 means no tab change is being undone.
     */
    public int tabPosition = -1;

    public TrackerGestureHandler(TrackerActivity activity) {
        this.activity = activity;
    }

    /**
     * Asks each registered screen in order and stops at the first that returns true, meaning it took
     * over the action. Request code 0 is cast to BaseFeedingEditFragment; any other code is cast to
     * BreastFeedingPanelFragment.
     */
    public final boolean applyAction(TrackerAction action) {
        boolean ret = false;
        for (Object target : activity.fragmentTargets.observers) {
            final FragmentTarget entry = (FragmentTarget) target;
            switch (entry.requestCode) {
                case 0:
                    final BaseFeedingEditFragment f = (BaseFeedingEditFragment) entry.fragment;
                    ret = f.confirmUnsavedChanges(action);
                    break;
                default:
                    final BreastFeedingPanelFragment p = (BreastFeedingPanelFragment) entry.fragment;
                    ret = p.showAbandonWarning(action);
                    break;
            }
            if (ret) {
                break;
            }
        }
        return ret;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector == null) {
            // Made lazily, because a context only comes with the first touched view.
            gestureDetector = new GestureDetector(v.getContext(), this);
        }
        if (v.getId() == R.id.done_button) {
            pendingAction = new PerformClickAction();
            // The intercepted button, clicked again once a warning lets the action go on.
            activity.actionView = v;
        } else {
            final Object tag = v.getTag(2131623990);
            if (tag instanceof Integer) {
                pendingAction = new TabSelectAction((Integer) tag);
            }
        }
        // The tap is consumed only when onSingleTapUp returns true; otherwise the view gets its
        // normal click.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return pendingAction != null && applyAction(pendingAction);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tabPosition != -1) {
            // Return to the tab whose leaving was intercepted.
            final int position = tabPosition;
            // Posted so that the old tab is selected after the current selection dispatch ends,
            // not inside it.
            activity.viewPager.post(() -> {
                final TabLayout.Tab previous = activity.tabLayout.getTabAt(position);
                if (previous != null) {
                    previous.select();
                }
            });
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Example: leaving tab 0 for tab 1 is intercepted, so tabPosition becomes 0. onTabSelected
        // then posts a reselect of tab 0. That reselect unselects tab 1, which lands in the else
        // branch and resets tabPosition to -1 without asking the screens again.
        if (tabPosition == -1) {
            final int position = tab.getPosition();
            if (applyAction(new TabSelectAction(activity.tabLayout.getSelectedTabPosition()))) {
                tabPosition = position;
            }
        } else {
            tabPosition = -1;
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
