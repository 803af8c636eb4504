package com.zennezo.ui.fragment;

/**
 * A screen whose view lifecycle others (view holders of its list, controllers) follow: they
 * register a listener and are told when the view starts, resumes, pauses, stops and is destroyed.
 */
public interface ViewLifecycleProvider {

    void registerLifecycleListener(Listener listener);

    void unregisterLifecycleListener(Listener listener);

    interface Listener {
        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();
    }
}
