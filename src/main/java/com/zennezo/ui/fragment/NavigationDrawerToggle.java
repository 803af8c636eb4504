/*
 * Drawer toggle that passes drawer events back to the fragment. b(View) reports the fragment's
 * current selection with null extras, refreshes the options menu, then calls onDrawerClosed.
 * a(View) refreshes the menu, tracks the screen and calls onDrawerOpened. Each first runs the
 * superclass version and does nothing more once the fragment is no longer added.
 */
package com.zennezo.ui.fragment;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public final class NavigationDrawerToggle extends android.support.v7.a.b_2 {
    final NavigationDrawerFragment fragment;
    public NavigationDrawerToggle(NavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout);
        this.fragment = fragment;
    }

    @Override
    public final void b(View drawerView) {
        super.b(drawerView);

        // A fragment that is not added may have no activity, so getActivity() below could return
        // null.
        if (!fragment.isAdded()) {
            return;
        }

        if (fragment.callbacks != null) {
            fragment.callbacks.onNavigationItemSelected(fragment.selectedPosition, null);
        }

        fragment.getActivity().supportInvalidateOptionsMenu();

        if (fragment.callbacks != null) {
            fragment.callbacks.onDrawerClosed(drawerView);
        }
    }

    @Override
    public final void a(View drawerView) {
        super.a(drawerView);
        if (!fragment.isAdded()) {
            return;
        }
        fragment.getActivity().supportInvalidateOptionsMenu();
        // Each time the drawer opens, this logs another page view through the fragment's tracker.
        fragment.trackScreen();
        if (fragment.callbacks != null) {
            fragment.callbacks.onDrawerOpened(drawerView);
        }
    }
}
