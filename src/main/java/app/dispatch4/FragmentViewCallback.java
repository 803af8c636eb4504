/*
 * Waits for one fragment's view to be created and then has the adapter place that view into the
 * FrameLayout kept for that fragment.
 */
package app.dispatch4;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks;
import androidx.fragment.app.FragmentManager;

public final class FragmentViewCallback extends FragmentLifecycleCallbacks {
    public final FeedingItemBase adapter;
    public final FrameLayout container;
    public final Fragment fragment;

    public FragmentViewCallback(FeedingItemBase feedingItemBase, Fragment fragment, FrameLayout frameLayout) {
        this.adapter = feedingItemBase;
        this.fragment = fragment;
        this.container = frameLayout;
    }

    @Override // androidx.fragment.app.i0_2
    public final void onFragmentViewCreated(FragmentManager fragmentManager, Fragment f, View v, Bundle savedInstanceState) {
        // Fragments are matched by reference, so events for every other fragment the manager
        // reports are ignored.
        if (f == this.fragment) {
            fragmentManager.k0(this);
            FeedingItemBase feedingItemBase = this.adapter;
            FrameLayout container = this.container;
            feedingItemBase.getClass();
            // The view passed in by the manager is the one placed, together with the container
            // captured at construction.
            FeedingItemBase.addViewToContainer(v, container);
        }
    }
}
