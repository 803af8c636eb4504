/*
 * Restyles tab text as selection moves: the newly selected tab gets the owner's tabStyleRes, the
 * tab losing selection returns to its tabTextAppearance, and reselecting changes nothing. Both
 * styles are read from the owner at each event, so changes to them apply from the next switch.
 */
package app.ui.widgets;

import com.google.android.material.tabs.TabLayout;
import com.zennezo.ui.view.HighlightTabLayout;

public final class HighlightTabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final HighlightTabLayout owner;

    public HighlightTabSelectionListener(HighlightTabLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        HighlightTabLayout owner = this.owner;
        owner.applyTextAppearance(tab, owner.tabTextAppearance);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        HighlightTabLayout owner = this.owner;
        owner.applyTextAppearance(tab, owner.tabStyleRes);
    }
}
