/*
 * A main-thread Handler that, on any message, waits for the scroll view's next global layout and
 * then scrolls the target view's top to the top of the view. ScrollChangeListener removes pending
 * messages with what 111 once the view is no longer scrolled to the top, which cancels the
 * automatic scroll.
 */
package com.zennezo.ui.feeding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

public final class ScrollHandler extends Handler {
    public static boolean sPending;

    public final NestedScrollView scrollView;
    public final ConstraintLayout layout;
    public final View target;

    public ScrollHandler(NestedScrollView scrollView, ConstraintLayout layout, View target) {
        super(Looper.getMainLooper());
        this.scrollView = scrollView;
        this.layout = layout;
        this.target = target;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed before scrolling so it runs once; otherwise every later layout would
                // scroll the view back to the target.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollView.scrollTo(0, target.getTop());
            }
        };
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }
}
