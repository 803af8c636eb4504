/*
 * Animator listener that puts a view into a fixed final visibility and alpha when an animation
 * ends or is cancelled. The view is held weakly, so the listener does not keep it alive and does
 * nothing once it has been collected.
 */
package com.zennezo.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import java.lang.ref.WeakReference;

public final class FadeEndListener extends AnimatorListenerAdapter {

    public final WeakReference<View> viewRef;
    public final int finalVisibility;
    public final float finalAlpha;

    public FadeEndListener(View view, int finalVisibility, float finalAlpha) {
        this.viewRef = new WeakReference<>(view);
        this.finalVisibility = finalVisibility;
        this.finalAlpha = finalAlpha;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // A cancelled fade still leaves the view in its final state. If end also follows the
        // cancel, the same values are simply set again.
        onAnimationEnd(animation);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        View view = viewRef.get();
        if (view != null) {
            view.setVisibility(finalVisibility);
            view.setAlpha(finalAlpha);
        }
    }
}
