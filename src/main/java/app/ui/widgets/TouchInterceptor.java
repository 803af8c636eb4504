package app.ui.widgets;

import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * Listener interface for monitoring and optionally intercepting
 * touch events before they propagate down to child views.
 */
public interface TouchInterceptor {

    /**
     * Called when a MotionEvent is about to be dispatched to
     * the provided {@code parent}'s children.
     *
     * @param parent The ViewGroup about to dispatch the MotionEvent
     *               to its children
     * @param event  The MotionEvent about to be dispatched
     * @return True if the event was intercepted
     */
    boolean onInterceptTouchEvent(ViewGroup parent, MotionEvent event);
}
