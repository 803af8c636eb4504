package com.zennezo.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Listen for attach Fragment event
 */
public final class FragmentAttachListener implements androidx.fragment.app.t0 {
    @Override
    public final void a(@NonNull Fragment fragment) {
        // Only ScrollOffsetProvider fragments are observed. The observer lives on the fragment's
        // own lifecycle.
        if (fragment instanceof ScrollOffsetProvider) {
            fragment.getLifecycle().a(new CategoryFragment(activity, fragment));
        }
    }

    public final BaseMenuActivity activity;

    public FragmentAttachListener(BaseMenuActivity activity) {
        this.activity = activity;
    }
}
