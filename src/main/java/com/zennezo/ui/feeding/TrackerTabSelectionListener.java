package com.zennezo.ui.feeding;

import com.google.android.material.tabs.TabLayout;

public final class TrackerTabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final TrackerActivity activity;

    public TrackerTabSelectionListener(TrackerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        TrackerActivity trackerActivity = this.activity;
        // The tooltip (on the breastfeeding tab) is dropped only when it is offered and another
        // tab is picked; forgetting its session keeps it hidden for that session. Reselecting or
        // unselecting a tab leaves it alone.
        if (trackerActivity.showTooltip && tab.getPosition() != trackerActivity.breastTabIndex) {
            trackerActivity.tooltipSessionGuid = null;
            trackerActivity.setTooltipVisible(false);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) { }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) { }
}
