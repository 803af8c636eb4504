/*
 * Single-method callback that takes a non-null touch event and returns a boolean result.
 */
package app.ui.widgets;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

public interface TouchListener {
    boolean onTouch(@NonNull MotionEvent e);
}
