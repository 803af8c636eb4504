/*
 * Supplies the navigation screens and menus for accounts in the child hard-stop state. It accepts
 * four navigation items and maps each one to a fragment, an action bar menu and a fragment tag,
 * with the child hard-stop screen as the default item. getNavigationFragment throws for an item it
 * does not accept, while the menu and tag lookups return fallback values, so callers should check
 * isSupported first.
 */
package com.zennezo.ui.dependent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zennezo.ui.NavigationMenuItem;
import com.zennezo.ui.fragment.ChildHardStopFragment;
import com.zennezo.ui.fragment.CommunityNativeFragment;
import com.zennezo.ui.fragment.SettingsFragment2;
import com.zennezo.ui.fragment.ToolsFragment;
import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

public class ChildHardStopImplementation implements DueDependent {
    /**
     * Shared by every instance; it feeds hashCode and is the prefix of the fallback fragment tags.
     */
    public static final String tag = FragmentUtils.getTag(ChildHardStopImplementation.class);

    public ChildHardStopImplementation() {}

    @Override
    public boolean isSupported(@NonNull NavigationMenuItem item) {
        switch (item) {
            case CHILD_HARD_STOP:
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
            case CHILD_HARD_STOP:
                return ChildHardStopFragment.getInstance();
            case TOOLS:
                return new ToolsFragment();
            case COMMUNITY:
                return CommunityNativeFragment.getInstance();
            case SETTINGS:
                return new SettingsFragment2();
        }
        // Reached only by items outside the four cases above, which is the same set isSupported
        // rejects.
        throw new UnsupportedOperationException("No fragment for item " + item);
    }

    @Override
    public int getGlobalMenuResId(@NonNull NavigationMenuItem item) {
        switch (item) {
            case CHILD_HARD_STOP:
                return R.menu.action_bar_menu_child;
            case TOOLS:
                return R.menu.action_bar_menu_tools;
            case COMMUNITY:
                return R.menu.action_bar_menu_community;
            case SETTINGS:
                return R.menu.action_bar_menu_settings;
        }
        // Any item without its own case, including an unsupported one, gets the child menu instead
        // of an error.
        return R.menu.action_bar_menu_child;
    }

    @Override
    public int getShortNavigationMenuResId() {
        return R.menu.navigation_menu_child_hard_stop_short;
    }

    @NonNull
    @Override
    public NavigationMenuItem getDefaultMenuItem() {
        return NavigationMenuItem.CHILD_HARD_STOP;
    }

    @NonNull
    @Override
    public String getNavigationFragmentTag(@NonNull NavigationMenuItem item) {
        switch (item) {
            case CHILD_HARD_STOP:
                return ChildHardStopFragment.TAG;
            case TOOLS:
                return ToolsFragment.TAG;
            case SETTINGS:
                return SettingsFragment2.TAG;
        }
        // COMMUNITY has no case here, so it and any unsupported item get the class tag joined with
        // the item's string form.
        return tag + item;
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances of exactly this class are equal and subclasses compare unequal; this
        // matches hashCode, which is the same for every instance because it comes from the static
        // tag.
        return this == o || !(o == null || getClass() != o.getClass());
    }
}
