/*
 * Applies a final state when an animation ends. Kinds 0 to 2, created with the View constructor,
 * set the target view's visibility from the boolean flag. Kind 3, created with the B_2
 * constructor, records cancellation in the same flag.
 */
package com.zennezo.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.recyclerview.widget.B_2;

public final class VisibilityAnimatorListener extends AnimatorListenerAdapter {

    public final int kind;
    public final Object target;
    /**
     * For kinds 0 to 2 this holds the constructor's visible argument; only kind 3 uses it as a
     * cancel marker.
     */
    public boolean cancelled;

    public VisibilityAnimatorListener(View target, int state, boolean visible) {
        this.kind = state;
        this.target = target;
        cancelled = visible;
    }

    public VisibilityAnimatorListener(B_2 target) {
        this.kind = 3;
        this.target = target;
        cancelled = false;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (kind) {
            case 0:
                ((View) target).setVisibility(cancelled ? View.VISIBLE : View.INVISIBLE);
                break;
            case 1:
                ((View) target).setVisibility(cancelled ? View.VISIBLE : View.GONE);
                break;
            // Kind 2 is inverted: true hides the view with GONE, and false shows it.
            case 2:
                ((View) target).setVisibility(cancelled ? View.GONE : View.VISIBLE);
                break;
            default:
                // An end that follows a cancel only resets the flag, so the next run is not
                // treated as cancelled.
                if (cancelled) {
                    cancelled = false;
                } else {
                    B_2 indicator = (B_2) target;

                    // The branch depends on whether the animator of the B_2 target stopped at
                    // exactly zero.
                    if ((float) indicator.z.getAnimatedValue() == 0.0f) {
                        indicator.A = 0;
                        indicator.f(0);
                    } else {
                        indicator.A = 2;
                        indicator.s.invalidate();
                    }
                }
                break;
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (kind != 3) {
            super.onAnimationCancel(animation);
            return;
        }
        cancelled = true;
    }
}
