/*
 * A menu provider that handles no item selections. Each time the menu is created, it sets the
 * titleDirty flag on the CollapsingToolbarTinter.
 */
package com.zennezo.ui.fragment;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;

public final class FragmentMenuProvider implements MenuProvider {
    public final CollapsingToolbarTinter fragment;

    public FragmentMenuProvider(CollapsingToolbarTinter fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        // Returning false leaves every item selection for other handlers to process.
        return false;
    }

    @Override
    public final void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        fragment.titleDirty = true;
    }
}
