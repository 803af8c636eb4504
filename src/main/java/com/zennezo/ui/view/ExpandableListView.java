/*
 * Extends the platform expandable list so that it shares vertical drags with an enclosing
 * SlidingDrawer. When the list intercepts a drag, the drag direction and the drawer's opened flag
 * decide whether it keeps the gesture and locks its ancestors out of intercepting. The lock is
 * lifted on up or cancel while the drawer is not opened, when scrolling settles, or when an
 * over-scroll is clamped at the first row with the drawer opened. The drawer is found by walking
 * up the parents and cached until the view is detached.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AbsListView;

public class ExpandableListView extends android.widget.ExpandableListView {

    private SlidingDrawer slidingDrawer;

    private int touchSlop;
    private int touchDownY;

    /**
     * Tracks the first visible row, which the release checks below treat as being scrolled to the
     * top.
     */
    private final OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            ExpandableListView.this.firstVisibleItem = firstVisibleItem;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                SlidingDrawer slider = getSlider();
                if (slider != null) {
                    // Equivalent to: drawer not opened, or list showing its first row.
                    if (!slider.opened ||
                            (slider.opened && ExpandableListView.this.firstVisibleItem == 0)) {
                        requestDisallowIntercept(false);
                    }
                }
            }
        }
    };
    int firstVisibleItem;

    public ExpandableListView(Context context) {
        super(context);
        init(context);
    }

    public ExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExpandableListView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context);
    }

    private void init(Context context) {
        setOnScrollListener(scrollListener);
        // Drags shorter than the system touch slop are left unclassified in onInterceptTouchEvent.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private void requestDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * Returns null when no ancestor is a SlidingDrawer, and repeats the walk on each call until
     * one is found.
     */
    final SlidingDrawer getSlider() {
        if (slidingDrawer == null) {
            for (ViewParent node = getParent();
                    node != null;
                    node = node.getParent()) {
                if (node instanceof SlidingDrawer) {
                    slidingDrawer = (SlidingDrawer) node;
                    break;
                }
            }
        }
        return slidingDrawer;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the cache makes a reattached list look up its current drawer again.
        slidingDrawer = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // touchDownY is recorded on every DOWN, and MOVE measures from it.
        boolean override = false;
        final boolean result = super.onInterceptTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownY = (int) ev.getY();
        }
        if (result) {
            final int action = ev.getAction();
            final int yPosition = (int) ev.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchDownY = yPosition;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    SlidingDrawer slidingDrawer = getSlider();
                    if (slidingDrawer != null && (!slidingDrawer.opened)) {
                        requestDisallowIntercept(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    final int dy = yPosition - touchDownY;
                    if (Math.abs(dy) >= touchSlop) {
                        SlidingDrawer slider = getSlider();
                        if (slider != null) {
                            // Keeps the gesture for a downward drag with the drawer opened or an
                            // upward drag with it closed; with no drawer, every drag past the slop
                            // is kept. Example: slop 8, down at y 100 and a move to 110 give dy
                            // 10, kept only if opened.
                            override = (dy > 0 && slider.opened) || (dy < 0 && (!slider.opened));
                        } else {
                            override = true;
                        }
                        Log.e("ExpandableListView", "Override: " + override);
                        if (override) {
                            requestDisallowIntercept(true);
                        }
                    }
                    break;
                default:
            }
        }
        // Intercepts only when the platform list wanted to and the direction test agreed.
        return override && result;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        final SlidingDrawer slider = getSlider();
        if ((slider != null) &&
                clampedY && slider.opened && firstVisibleItem == 0) {
            requestDisallowIntercept(false);
        }
    }
}
