/*
 * Watches each fragment as it attaches to the activity's FragmentManager. For every fragment that
 * implements ScrollOffsetProvider, it adds a lifecycle observer built from the activity and that
 * fragment.
 */
package com.zennezo.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

/**
 * Listen for attach Fragment event
 */
public final class FragmentAttachListener implements FragmentOnAttachListener {
    @Override
    public final void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
        if (fragment instanceof ScrollOffsetProvider) {
            fragment.getLifecycle().addObserver(new CategoryFragment(activity, fragment));
        }
    }

    public final BaseMenuActivity activity;

    public FragmentAttachListener(BaseMenuActivity activity) {
        this.activity = activity;
    }
}
