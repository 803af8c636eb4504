package com.zennezo.ui.feeding;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Lets a scrolling note field inside the scrolling entry form scroll its own text: while a touch on
 * it lasts, the parents may not take the gesture over; lifting or cancelling the touch gives it back.
 * Returns false, so the field still handles every event.
 */
public final class ParentInterceptTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            int action = event.getActionMasked();
            boolean released = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
            parent.requestDisallowInterceptTouchEvent(!released);
        }
        return false;
    }
}
