package com.zennezo.ui.fragment;

/**
 * A FragmentLifecycleListener whose callbacks all do nothing, for listeners that need only some of
 * them (the banner holders' pause/resume/destroy).
 */
public class LifecycleListenerAdapter implements FragmentLifecycleListener {

    @Override
    public void onStart() {}

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {}
}
