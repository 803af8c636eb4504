/*
 * Receives touch events and returns a boolean result for each one.
 */
package web.bridge;

import android.view.MotionEvent;

public interface TouchListener {
    boolean onTouch(MotionEvent motionEvent);
}
