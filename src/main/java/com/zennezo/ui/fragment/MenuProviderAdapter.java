/*
 * Bridges androidx MenuProvider to the fragment by forwarding menu creation, preparation and item
 * selection to the fragment's own methods. The selection result is returned unchanged, so the
 * fragment decides whether a click is consumed.
 */
package com.zennezo.ui.fragment;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.view.MenuProvider;

public final class MenuProviderAdapter implements MenuProvider {

    public final BaseFragment fragment;

    public MenuProviderAdapter(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCreateMenu(Menu menu, MenuInflater inflater) {
        this.fragment.onCreateMenuItems(menu, inflater);
    }

    @Override
    public final void onPrepareMenu(Menu menu) {
        this.fragment.onPrepareMenuItems(menu);
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        return this.fragment.onMenuItemSelected(item);
    }
}
