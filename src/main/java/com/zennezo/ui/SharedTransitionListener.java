package com.zennezo.ui;

import android.transition.Transition;

/**
 * Keeps PregnancyWeekDetailsActivity's back press consumed while its shared element enter
 * transition runs (isSharedElementEnabled), so back can't cut the transition short.
 */
public final class SharedTransitionListener implements Transition.TransitionListener {
    public final PregnancyWeekDetailsActivity activity;

    public SharedTransitionListener(PregnancyWeekDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTransitionStart(Transition transition) {
        activity.isSharedElementEnabled = true;
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        activity.isSharedElementEnabled = false;
    }

    @Override
    public void onTransitionCancel(Transition transition) {
        activity.isSharedElementEnabled = false;
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
