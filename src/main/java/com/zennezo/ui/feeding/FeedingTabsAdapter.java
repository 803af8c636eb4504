/*
 * Supplies ViewPager2 with one fragment per FeedingActivity.TabSpec. The constructor resolves each
 * tab's label string up front into titles. createFragment builds the tab's fragment class
 * reflectively and gives it the tab's arguments. The page count comes from titles, which matches
 * the tab list's size at construction.
 */
package com.zennezo.ui.feeding;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zennezo.utils.log.Log;

import java.util.List;

public class FeedingTabsAdapter extends FragmentStateAdapter {
    public final String[] titles;
    /**
     * Kept by reference, but titles and the page count are fixed when the constructor runs, so
     * later changes to the list do not update them.
     */
    public final List<FeedingActivity.TabSpec> tabs;

    public FeedingTabsAdapter(@NonNull Context context,
                              @NonNull FragmentManager fragmentManager,
                              @NonNull Lifecycle lifecycle,
                              @NonNull List<FeedingActivity.TabSpec> tabs) {
        super(fragmentManager, lifecycle);
        final int n = tabs.size();
        this.titles = new String[n];
        this.tabs = tabs;
        for (int i = 0; i < n; i++) {
            this.titles[i] = context.getString(tabs.get(i).getTabLabelRes());
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        FeedingActivity.TabSpec tab = this.tabs.get(position);
        Fragment f = null;
        try {
            // Needs an accessible no-argument constructor on the tab's class;
            // IllegalAccessException and InstantiationException are logged under the
            // FeedingTabsAdapter tag.
            f = (Fragment) tab.getFragmentClass().newInstance();
            f.setArguments(tab.getArguments());
        } catch (IllegalAccessException | InstantiationException e) {
            Log.crashlytics("FeedingTabsAdapter", "Unable to create fragment", e);
        }
        return f;
    }

    @Override
    public int getItemCount() {
        // Uses the titles length fixed at construction, not the current size of tabs.
        return titles.length;
    }

    public CharSequence getPageTitle(int position) {
        // Returns the label resolved in the constructor; positions outside 0 to n-1 throw
        // ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
