package com.zennezo.ui.fragment;

/**
 * A screen whose view lifecycle others (view holders of its list, controllers) follow: they
 * register a listener and are told when the view starts, resumes, pauses, stops and is destroyed.
 */
public interface ViewLifecycleProvider extends ItemCallback {

    void registerLifecycleListener(Listener listener);

    void unregisterLifecycleListener(Listener listener);

    /**
     * As an ItemCallback (the ad holders' name for it), a selected item follows the view lifecycle
     * and an updated one stops following it.
     */
    @Override
    default void onItemSelected(FragmentLifecycleListener item) {
        registerLifecycleListener(new FragmentLifecycleListenerBridge(item));
    }

    @Override
    default void onItemUpdated(FragmentLifecycleListener item) {
        unregisterLifecycleListener(new FragmentLifecycleListenerBridge(item));
    }

    interface Listener {
        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();
    }
}
