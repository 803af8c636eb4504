/*
 * Serves as the navigation provider when there is no account. It accepts no navigation item, yet
 * answers every lookup with a fixed value: an empty fragment, an empty action bar menu, the
 * no-account navigation menu and one shared tag.
 */
package com.zennezo.ui.dependent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zennezo.ui.NavigationMenuItem;
import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

public class NoAccountImplementation implements DueDependent {
    public static final String tag = FragmentUtils.getTag(NoAccountImplementation.class);

    @Override
    public boolean isSupported(@NonNull NavigationMenuItem item) {
        // False for every item, so callers that check first never ask this provider for a screen.
        return false;
    }

    @NonNull
    @Override
    public Fragment getNavigationFragment(@NonNull NavigationMenuItem item) {
        return new EmptyFragment();
    }

    @Override
    public int getGlobalMenuResId(@NonNull NavigationMenuItem item) {
        return R.menu.action_bar_menu_empty;
    }

    @Override
    public int getShortNavigationMenuResId() {
        return R.menu.navigation_menu_no_account;
    }

    @NonNull
    @Override
    public NavigationMenuItem getDefaultMenuItem() {
        return NavigationMenuItem.MY_PREGNANCY;
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || !(o == null || getClass() != o.getClass());
    }

    @NonNull
    @Override
    public String getNavigationFragmentTag(@NonNull NavigationMenuItem item) {
        // Every item shares this one tag, so a lookup by tag finds the same entry whatever item is
        // passed.
        return tag;
    }

    /**
     * A blank screen; being public and static with an implicit no-arg constructor lets Android
     * recreate it.
     */
    public static final class EmptyFragment extends Fragment {
    }
}
