package com.zennezo.ui.dependent;

import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zennezo.ui.NavigationMenuItem;

/**
 * Instances of this interface are responsible for
 *
 * <ul>
 *      <li>own navigation fragments</li>
 *      <li>global action bar menus</li>
 * </ul>
 *
 */
public interface DueDependent {
    /**
     * Checks if navigation {@code item} is supported.
     */
    boolean isSupported(@NonNull NavigationMenuItem item);
    /**
     * Navigation {@code fragment} factory.
     */
    @NonNull
    Fragment getNavigationFragment(@NonNull NavigationMenuItem item);
    /**
     * Returns a {@link MenuRes} for a global action {@code bar}.
     */
    @MenuRes
    int getGlobalMenuResId(@NonNull NavigationMenuItem item);
    /**
     * Returns a {@link MenuRes} for a navigation menu.
     */
    @MenuRes
    int getShortNavigationMenuResId();
    /**
     * Returns a default menu item.
     */
    @NonNull
    NavigationMenuItem getDefaultMenuItem();
    /**
     * Returns a tag for navigation fragment.
     *
     * {@see #getNavigationFragment(NavigationMenuItem)}
     */
    @NonNull
    String getNavigationFragmentTag(@NonNull NavigationMenuItem item);
}
