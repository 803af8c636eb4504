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
        // The tooltip is dropped only when it is showing and a tab other than the current one is
        // picked. Reselecting or unselecting a tab leaves it alone.
        if (trackerActivity.showTooltip && tab.getPosition() != trackerActivity.currentTab) {
            trackerActivity.tooltipView = null;
            trackerActivity.setTooltipVisible(false);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) { }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) { }
}
