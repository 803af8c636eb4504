/*
 * A FrameLayout that calls a single optional listener each time it finishes measuring. The
 * listener receives the layout itself after FrameLayout has set its measured size. Setting a new
 * listener replaces the old one, and removeOnMeasureCallback clears it.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameLayoutWithOnMeasureCallback extends FrameLayout {
    public OnMeasureCallback onMeasureCallback;

    public interface OnMeasureCallback {
        void afterOnMeasure(FrameLayoutWithOnMeasureCallback v);
    }

    public FrameLayoutWithOnMeasureCallback(Context context) {
        super(context);
    }

    public FrameLayoutWithOnMeasureCallback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutWithOnMeasureCallback(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FrameLayoutWithOnMeasureCallback(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measurement runs first, so the callback can read getMeasuredWidth and
        // getMeasuredHeight with their new values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (onMeasureCallback != null) {
            onMeasureCallback.afterOnMeasure(this);
        }
    }

    /**
     * Same as passing null to setOnMeasureCallback; later measure passes then skip the callback.
     */
    public void removeOnMeasureCallback() {
        onMeasureCallback = null;
    }

    public void setOnMeasureCallback(OnMeasureCallback onMeasureCallback) {
        this.onMeasureCallback = onMeasureCallback;
    }
}
