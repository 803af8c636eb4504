package com.zennezo.ui.fragment;

import androidx.annotation.NonNull;

/**
 * A FragmentLifecycleListener registered with a ViewLifecycleProvider. Two adapters of the same
 * item are equal, so the item can be unregistered through a new adapter.
 */
public final class FragmentLifecycleListenerBridge implements ViewLifecycleProvider.Listener {
    public final FragmentLifecycleListener item;

    public FragmentLifecycleListenerBridge(@NonNull FragmentLifecycleListener item) {
        this.item = item;
    }

    @Override
    public void onStart() {
        item.onStart();
    }

    @Override
    public void onResume() {
        item.onResume();
    }

    @Override
    public void onPause() {
        item.onPause();
    }

    @Override
    public void onStop() {
        item.onStop();
    }

    @Override
    public void onDestroy() {
        item.onDestroy();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FragmentLifecycleListenerBridge
                && ((FragmentLifecycleListenerBridge) other).item.equals(item);
    }

    @Override
    public int hashCode() {
        return item.hashCode();
    }
}
