/*
 * During non-touch nested scrolls, stops the scrolling child once the app bar is already fully
 * expanded or fully collapsed in the scroll's direction. Both nested-scroll callbacks run the base
 * behavior first and then make that edge check.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.NestedScrollingChild2;

import com.google.android.material.appbar.AppBarLayout;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBehavior() {
        super();
    }

    /**
     * Constructor used when the behavior is created from layout attributes.
     */
    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                        @NonNull AppBarLayout child,
                                        @NonNull View target,
                                        int dx,
                                        int dy,
                                        @NonNull int[] consumed,
                                        int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // Checks the full dy offered before the app bar consumed any of it.
        stopNestedScrollAtEdge(dy, child, target, type);
    }

    @Override
    public final void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                     @NonNull AppBarLayout child,
                                     @NonNull View target,
                                     int dxConsumed,
                                     int dyConsumed,
                                     int dxUnconsumed,
                                     int dyUnconsumed,
                                     int type,
                                     @NonNull int[] consumed) {
        super.onNestedScroll(coordinatorLayout,
                child,
                target,
                dxConsumed,
                dyConsumed,
                dxUnconsumed,
                dyUnconsumed,
                type,
                consumed
        );
        // Checks only the part the target could not consume.
        stopNestedScrollAtEdge(dyUnconsumed, child, target, type);
    }

    public final void stopNestedScrollAtEdge(int scrolledPx,
                                             @NonNull AppBarLayout child,
                                             @NonNull View target,
                                             int type) {
        // Only non-touch scrolling is stopped; touch drags are left alone.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            int currentOffset = getTopAndBottomOffset();
            // An offset of 0 means fully expanded and -totalScrollRange means fully collapsed. For
            // example, with a range of 300, a positive scroll at offset -300 stops the child,
            // while a scroll of 0 never does.
            if (scrolledPx < 0 && currentOffset == 0 || scrolledPx > 0 && currentOffset == -child.getTotalScrollRange()) {
                // A target that is not a NestedScrollingChild2 keeps scrolling.
                if (target instanceof NestedScrollingChild2) {
                    NestedScrollingChild2 scrollChild = (NestedScrollingChild2) target;
                    scrollChild.stopNestedScroll(ViewCompat.TYPE_NON_TOUCH);
                }
            }
        }
    }
}
