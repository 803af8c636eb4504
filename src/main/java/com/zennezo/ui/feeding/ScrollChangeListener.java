package com.zennezo.ui.feeding;

import android.view.ViewTreeObserver;

/**
 * Cancels the pending message 111 once the scroll view has left the top. It then detaches itself,
 * so this runs at most once.
 */
public final class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    public final ScrollHandler handler;
    public final ViewTreeObserver observer;

    public ScrollChangeListener(ScrollHandler handler, ViewTreeObserver observer) {
        this.handler = handler;
        this.observer = observer;
    }

    @Override
    public final void onScrollChanged() {
        if (handler.scrollView.getScrollY() != 0) {
            // A dead observer cannot be changed, so the view's current observer is used in that case.
            ViewTreeObserver live = observer.isAlive() ? observer : handler.scrollView.getViewTreeObserver();
            live.removeOnScrollChangedListener(this);
            handler.removeMessages(111);
        }
    }
}
