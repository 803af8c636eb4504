/*
 * Wraps a RecyclerView inside a ViewPager2 so that gestures along the pager's axis go to the inner
 * list while it can still scroll that way. On attach it finds the nearest ViewPager2 ancestor and
 * the last RecyclerView child. On each touch it asks its parent not to intercept on a down event.
 * On a move past the touch slop it decides whether the parent may take over.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class NestedScrollableHost extends LinearLayout {
    public float initialX = 0.0f;
    public float initialY = 0.0f;
    public RecyclerView recyclerView;
    public int touchSlop = 0;
    public ViewPager2 viewPager;

    public NestedScrollableHost(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public final boolean canScrollOrientation(float f, int i) {
        // The delta is negated because content scrolls opposite to the finger, so signum(-f) gives
        // the direction to ask the list about.
        int signum = (int) Math.signum(-f);

        // 0 and 1 match ViewPager2's horizontal and vertical orientations; any other value throws.
        if (i == 0) {
            return this.recyclerView.canScrollHorizontally(signum);
        }
        if (i == 1) {
            return this.recyclerView.canScrollVertically(signum);
        }
        throw new IllegalArgumentException();
    }

    @Override // android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        while (true) {
            if (parent == null) {
                break;
            } else if (parent instanceof ViewPager2) {
                break;
            } else {
                parent = parent.getParent();
            }
        }
        if (parent instanceof ViewPager2) {
            this.viewPager = (ViewPager2) parent;
        }
        // If several children are RecyclerViews, the last one wins.
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof RecyclerView) {
                this.recyclerView = (RecyclerView) childAt;
            }
        }
    }

    @Override // android.view.ViewGroup
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        ViewPager2 viewPager2 = this.viewPager;
        if (viewPager2 == null || this.recyclerView == null) {
            return super.onInterceptTouchEvent(motionEvent);
        }
        int orientation = viewPager2.getOrientation();
        // When the list cannot scroll either way along the pager's axis, the normal path applies
        // and the pager handles the gesture.
        if (!canScrollOrientation(-1.0f, orientation) && !canScrollOrientation(1.0f, orientation)) {
            return super.onInterceptTouchEvent(motionEvent);
        }
        ViewParent parent = getParent();
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            this.initialX = motionEvent.getX();
            this.initialY = motionEvent.getY();
            // Claiming the gesture at down keeps the pager from taking it before its direction is
            // known.
            parent.requestDisallowInterceptTouchEvent(true);
        } else if (action == MotionEvent.ACTION_MOVE) {
            float x = motionEvent.getX() - this.initialX;
            float y = motionEvent.getY() - this.initialY;
            boolean z = orientation == ViewPager2.ORIENTATION_HORIZONTAL;
            float f = z ? x : y;
            // The movement along the pager's axis is halved, so the gesture must lean strongly
            // toward that axis to count as along it.
            float abs = Math.abs(x) * (z ? 0.5f : 1.0f);
            float abs2 = Math.abs(y) * (z ? 1.0f : 0.5f);
            int i = this.touchSlop;
            if (abs > i || abs2 > i) {
                // Example, horizontal pager with a touch slop of 8: a move of (40, 10) scales to
                // 20 and 10, so the list keeps the gesture if it can scroll that way; a move of
                // (40, 30) scales to 20 and 30, counts as across the axis, and the parent may
                // intercept.
                if (z == (abs2 > abs)) {
                    parent.requestDisallowInterceptTouchEvent(false);
                } else {
                    parent.requestDisallowInterceptTouchEvent(canScrollOrientation(f, orientation));
                }
            }
        } else {
            // On up, cancel and any other action the parent may intercept again.
            parent.requestDisallowInterceptTouchEvent(false);
        }
        // This view only steers its parent and otherwise intercepts as a plain LinearLayout does.
        return super.onInterceptTouchEvent(motionEvent);
    }
}
