/*
 * Claims a scroll only when vertical travel is under twice the horizontal: dx 10 with dy 15
 * passes, but dy 25 fails.
 */
package app.ui.widgets;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

public final class HorizontalScrollListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onScroll(MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
        distanceY = Math.abs(distanceY);
        distanceX = Math.abs(distanceX);
        return distanceY < (2f * distanceX);
    }
}
