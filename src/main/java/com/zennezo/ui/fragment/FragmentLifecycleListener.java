/*
 * Callbacks mirroring the fragment lifecycle from start through destroy.
 */
package com.zennezo.ui.fragment;

public interface FragmentLifecycleListener {

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
