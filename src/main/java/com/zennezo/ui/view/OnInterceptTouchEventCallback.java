/*
 * Callback receiving a ViewGroup and a MotionEvent and returning a boolean, shaped like
 * onInterceptTouchEvent.
 */
package com.zennezo.ui.view;

import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public interface OnInterceptTouchEventCallback {
    boolean onInterceptTouchEvent(@NonNull ViewGroup child, @NonNull MotionEvent ev);
}
