/*
 * Serves accounts that have no data yet. It accepts four navigation items, but every item opens a
 * new NoDataFragment under one shared tag with an empty action bar menu. It uses the pregnancy
 * short navigation menu resource and has MY_PREGNANCY as its default item.
 */
package com.zennezo.ui.dependent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zennezo.ui.NavigationMenuItem;
import com.zennezo.ui.fragment.NoDataFragment;
import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

public class NoDataImplementation implements DueDependent {
    public static final String tag = FragmentUtils.getTag(NoDataImplementation.class);

    @Override
    public boolean isSupported(@NonNull NavigationMenuItem item) {
        switch (item) {
            case MY_PREGNANCY:
            case TOOLS:
            case COMMUNITY:
            case SETTINGS:
                return true;
            default:
                return false;
        }
    }

    @NonNull
    @Override
    public Fragment getNavigationFragment(@NonNull NavigationMenuItem item) {
        // Ignores the item, so even an item that isSupported rejects gets this screen rather than
        // an exception.
        return new NoDataFragment();
    }

    @Override
    public int getGlobalMenuResId(@NonNull NavigationMenuItem item) {
        return R.menu.action_bar_menu_empty;
    }

    @Override
    public int getShortNavigationMenuResId() {
        return R.menu.navigation_menu_pregnancy_short;
    }

    @NonNull
    @Override
    public NavigationMenuItem getDefaultMenuItem() {
        return NavigationMenuItem.MY_PREGNANCY;
    }

    @NonNull
    @Override
    public String getNavigationFragmentTag(@NonNull NavigationMenuItem item) {
        // One tag for every item, which matches the single kind of fragment created above.
        return tag;
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Any two instances of exactly this class are equal, which is consistent with the
        // tag-based hashCode.
        return o != null && getClass() == o.getClass();
    }
}
