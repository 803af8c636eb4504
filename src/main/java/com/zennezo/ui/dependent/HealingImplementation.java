/*
 * Supplies the navigation screens and menus for accounts in healing mode. It accepts four
 * navigation items and maps each one to a fragment, an action bar menu and a fragment tag, with
 * the healing screen as the default item. getNavigationFragment throws for an item it does not
 * accept, while the menu and tag lookups return fallback values, so callers should check
 * isSupported first.
 */
package com.zennezo.ui.dependent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zennezo.ui.NavigationMenuItem;
import com.zennezo.ui.fragment.CommunityNativeFragment;
import com.zennezo.ui.fragment.HealingFragment;
import com.zennezo.ui.fragment.SettingsFragment2;
import com.zennezo.ui.fragment.ToolsFragment;
import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

public class HealingImplementation implements DueDependent {
    /**
     * Shared by every instance; it feeds hashCode and is the prefix of the fallback fragment tags.
     */
    public static final String tag = FragmentUtils.getTag(HealingImplementation.class);

    public HealingImplementation() {
    }

    @Override
    public boolean isSupported(@NonNull NavigationMenuItem item) {
        switch (item) {
            case HEALING:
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
        switch (item) {
            case HEALING:
                return HealingFragment.getInstance(-1);
            case TOOLS:
                return new ToolsFragment();
            case COMMUNITY:
                return CommunityNativeFragment.getInstance();
            case SETTINGS:
                return new SettingsFragment2();
        }
        // Thrown for exactly the items that isSupported rejects.
        throw new UnsupportedOperationException("No fragment for item " + item);
    }

    @Override
    public int getGlobalMenuResId(@NonNull NavigationMenuItem item) {
        switch (item) {
            case TOOLS:
                return R.menu.action_bar_menu_tools;
            case COMMUNITY:
                return R.menu.action_bar_menu_community;
            case SETTINGS:
                return R.menu.action_bar_menu_settings;
        }
        // HEALING has no case of its own and lands here along with every unsupported item, so all
        // of them get the healing menu.
        return R.menu.action_bar_menu_healing;
    }

    @Override
    public int getShortNavigationMenuResId() {
        return R.menu.navigation_menu_healing_short;
    }

    @NonNull
    @Override
    public NavigationMenuItem getDefaultMenuItem() {
        return NavigationMenuItem.HEALING;
    }

    @NonNull
    @Override
    public String getNavigationFragmentTag(@NonNull NavigationMenuItem item) {
        switch (item) {
            case TOOLS:
                return ToolsFragment.TAG;
            case COMMUNITY:
                return CommunityNativeFragment.TAG;
            case SETTINGS:
                return SettingsFragment2.TAG;
        }
        // HEALING, like any unsupported item, gets the class tag joined with the item's string
        // form.
        return tag + item;
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances of exactly this class are equal and subclasses compare unequal, which
        // is consistent with the tag-based hashCode.
        return this == o || !(o == null || getClass() != o.getClass());
    }
}
