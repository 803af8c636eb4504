package com.zennezo.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennezo.ui.view.CircleDrawable;

/**
 * Shared element transition of a week's circle image: animates the corner rounding of its
 * CircleDrawable (the drawable's "percentage") from one value to another, e.g. from the rounding
 * the circle had in the list to square corners on the details screen. Views without a
 * CircleDrawable are left alone.
 */
public final class ScaleTransition extends Transition {
    public static final String PROPNAME_DRAWABLE = "com.zennezo.ui.ScaleTransition:drawable";

    public final float from;
    public final float to;

    public ScaleTransition(float from, float to) {
        this.from = from;
        this.to = to;
    }

    private static void captureDrawable(TransitionValues values) {
        if (values.view instanceof ImageView) {
            Drawable drawable = ((ImageView) values.view).getDrawable();
            if (drawable instanceof CircleDrawable) {
                values.values.put(PROPNAME_DRAWABLE, drawable);
            }
        }
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureDrawable(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureDrawable(transitionValues);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues,
            TransitionValues endValues) {
        if (endValues == null) {
            return null;
        }
        CircleDrawable drawable = (CircleDrawable) endValues.values.get(PROPNAME_DRAWABLE);
        if (drawable == null) {
            return null;
        }
        drawable.setPercentage(from);
        return ObjectAnimator.ofFloat(drawable, "percentage", from, to);
    }
}
