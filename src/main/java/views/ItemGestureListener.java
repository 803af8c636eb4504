package views;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener of a list whose rows hold their own horizontal lists (GestureInterceptor's
 * default mode): a drag that moves more sideways than up or down counts as the row's gesture, so
 * the touch goes to the row; vertical drags, taps and flings stay with the outer list.
 */
public final class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return Math.abs(distanceX) > Math.abs(distanceY);
    }
}
