/*
 * Runnable that calls a() on the fragment's drawerToggle; that field must already be set when it
 * runs.
 */
package com.zennezo.ui.fragment;

public final class DrawerToggleSync implements Runnable {
    final NavigationDrawerFragment fragment;
    public DrawerToggleSync(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.drawerToggle.a();
    }
}
