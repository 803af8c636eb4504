/*
 * Is a FrameLayout whose touch interception can be taken over by an optional TouchInterceptor,
 * with its own default decision as the fallback.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.ui.widgets.TouchInterceptor;

import java.util.Objects;

public class FrameLayoutWithInterceptTouchEventCallback extends FrameLayout {

    /**
     * Null means only the default interception logic runs.
     */
    public TouchInterceptor interceptTouchEventCallback;

    public FrameLayoutWithInterceptTouchEventCallback(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptor getOnInterceptTouchEventCallback() {
        return interceptTouchEventCallback;
    }

    public void setOnInterceptTouchEventCallback(TouchInterceptor interceptTouchEventCallback) {
        this.interceptTouchEventCallback = interceptTouchEventCallback;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        Objects.toString(ev);
        // When the callback returns true, the event is intercepted and super is not consulted;
        // when it returns false, or there is no callback, FrameLayout decides.
        return interceptTouchEventCallback != null
                && interceptTouchEventCallback.onInterceptTouchEvent(this, ev)
                || super.onInterceptTouchEvent(ev);
    }
}
