/*
 * Fixed two-page pager adapter for the community home screen: position 0 holds the discover
 * fragment and position 1 the bookmarks fragment, and getPageTitle returns the matching tab label
 * from string resources through the stored context.
 */
package com.zennezo.ui.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zennezo.ui.fragment.CommunityMyBookmarksFragment;
import com.zennezo.ui.fragment.discover.CommunityDiscoverFragment;
import com.qualalia.view.R;

public class CommunityHomePageAdapter extends FragmentStateAdapter {

    /**
     * Page positions shared by createFragment and getPageTitle; getItemCount must equal the number
     * of these cases.
     */
    public static final int POS_DISCOVER = 0;
    public static final int POS_MY_BOOKMARKS = 1;

    public final Context context;

    public CommunityHomePageAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
        this.context = context;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case POS_DISCOVER:
                return CommunityDiscoverFragment.getInstance();
            case POS_MY_BOOKMARKS:
                return CommunityMyBookmarksFragment.getInstance();
            // While getItemCount returns 2 the pager asks only for positions 0 and 1, so this
            // branch guards direct calls with other values.
            default:
                throw new IllegalStateException("Unsupported position: " + position);
        }
    }

    public CharSequence getPageTitle(int position) {
        switch (position) {
            case POS_DISCOVER:
                return context.getString(R.string.community_homepage_tab_discover);
            case POS_MY_BOOKMARKS:
                return context.getString(R.string.community_homepage_tab_my_bookmarks);
            default:
                throw new IllegalStateException("Unsupported position: " + position);
        }
    }

    @Override
    public int getItemCount() {
        // Matches the two position constants; adding a page needs a new constant and a new case in
        // both switch statements.
        return 2;
    }

}
