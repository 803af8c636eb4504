/*
 * Slides a floating action button down out of place while nested content scrolls forward, and back
 * when it scrolls the other way. onLayoutChild records how far the button must move,
 * onStartNestedScroll opts into vertical scrolls so that onNestedScroll is called, and
 * onNestedScroll starts a hide or show animation only when visibilityState changes. A running
 * animation is cancelled before a new one begins, so a quick change of direction reverses the
 * button from wherever it is.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import androidx.appcompat.widget.d_2;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollDependentFabBehavior extends FloatingActionButton.Behavior {
    public ViewPropertyAnimator offsetAnimator;
    // 1 = hidden, 2 = visible
    public int visibilityState = 2;
    /**
     * The measured height plus the bottom margin, recomputed on every layout; translating by it
     * moves the button down past its own margin.
     */
    public int hiddenOffset;

    public ScrollDependentFabBehavior() {
        super();
    }

    public ScrollDependentFabBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onLayoutChild(CoordinatorLayout parent, FloatingActionButton child, int layoutDirection) {
        hiddenOffset = child.getMeasuredHeight();
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams pm = (ViewGroup.MarginLayoutParams) p;
            hiddenOffset += pm.bottomMargin;
        }
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    /**
     * Accepts scrolls whose axes are exactly vertical and otherwise defers to the base behaviour.
     */
    @Override
    public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public final void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                               int type, int[] consumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);

        // Positive dyConsumed hides the button and negative shows it; the state checks mean a long
        // scroll in one direction starts only one animation, and zero changes nothing.
        if (visibilityState != 1
                && dyConsumed > 0) {
            visibilityState = 1;

            if (offsetAnimator != null) {
                offsetAnimator.cancel();
                child.clearAnimation();
            }
            // Hiding accelerates out over 175 ms, while showing (below) eases in over 225 ms.
            offsetAnimator = child.animate()
                    .translationY(hiddenOffset)
                    .setInterpolator(AnimationUtils.FAST_OUT_LINEAR_IN_INTERPOLATOR)
                    .setDuration(175)
                    .setListener(new d_2(this, 8));
        } else if (visibilityState != 2
                && dyConsumed < 0) {
            visibilityState = 2;

            if (offsetAnimator != null) {
                offsetAnimator.cancel();
                child.clearAnimation();
            }
            offsetAnimator = child.animate()
                    .translationY(0)
                    .setInterpolator(AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR)
                    .setDuration(225)
                    .setListener(new d_2(this, 8));
        }
    }
}
