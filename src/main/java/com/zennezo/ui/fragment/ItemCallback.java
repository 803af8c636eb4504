/*
 * Callback notified when a FragmentLifecycleListener item is selected or updated.
 */
package com.zennezo.ui.fragment;

public interface ItemCallback {
    void onItemSelected(FragmentLifecycleListener item);
    void onItemUpdated(FragmentLifecycleListener item);
}
