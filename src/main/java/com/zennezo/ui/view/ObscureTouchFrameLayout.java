/*
 * Frame layout that stops its parent from intercepting touches for the length of each gesture that
 * reaches it, from down until up or cancel. Removing children during layout also lifts the block.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class ObscureTouchFrameLayout extends FrameLayout {

    public ObscureTouchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void releaseParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // We want to ban parent views to intercept touch event until
        // we cancel the event or publish it.
        ViewParent parent = getParent();
        if (parent != null) {
            // ACTION_MASK strips the pointer index, so secondary pointer events match no case and
            // change nothing.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    parent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void removeViewInLayout(View view) {
        super.removeViewInLayout(view);
        // Releases the parent in case the removed child never receives the up or cancel that would
        // otherwise end the block.
        releaseParentIntercept();
    }

    @Override
    public void removeAllViewsInLayout() {
        super.removeAllViewsInLayout();
        releaseParentIntercept();
    }
}
