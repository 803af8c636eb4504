/*
 * Is a LinearLayoutCompat that hands each interception decision first to an optional
 * TouchInterceptor and falls back to its own logic.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import app.ui.widgets.TouchInterceptor;

import java.util.Objects;

public class LinearLayoutWithInterceptTouchEventCallback extends LinearLayoutCompat {

    /**
     * While null, interception is left entirely to LinearLayoutCompat.
     */
    public TouchInterceptor interceptTouchEventCallback;

    public LinearLayoutWithInterceptTouchEventCallback(@NonNull Context context, AttributeSet attrs) {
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
        // A true result from the callback claims the gesture without asking super; a false result,
        // or no callback, lets the parent layout decide.
        return interceptTouchEventCallback != null
                && interceptTouchEventCallback.onInterceptTouchEvent(this, ev)
                || super.onInterceptTouchEvent(ev);
    }
}
