/*
 * Notifies an attached callback whenever the coordinator lays out this behaviour's child or asks
 * for its dodge rect, and leaves both results to the default handling.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zennezo.ui.LayoutCallback;

import callbacks.LayoutCallbackBase;

public class LayoutCallbackBehaviour extends CoordinatorLayout.Behavior<View>  {

    /**
     * Null skips notification. A non-null value must be a LayoutCallback, or the casts below throw
     * ClassCastException.
     */
    public LayoutCallbackBase callback;

    @SuppressWarnings("unused")
    public LayoutCallbackBehaviour() {
    }

    /**
     * This signature lets CoordinatorLayout create the behaviour from a layout_behavior XML
     * attribute.
     */
    @SuppressWarnings("unused")
    public LayoutCallbackBehaviour(Context context, AttributeSet attrs) {
    }

    @Override
    public final boolean getInsetDodgeRect(CoordinatorLayout parent, View child, Rect rect) {
        // Notify the callback whenever the coordinator asks for the dodge rect.
        final LayoutCallbackBase callback = this.callback;
        if (callback != null) {
            ((LayoutCallback) callback).onLayoutChanged();
        }
        return super.getInsetDodgeRect(parent, child, rect);
    }

    @Override
    public final boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        final LayoutCallbackBase callback = this.callback;
        if (callback != null) {
            ((LayoutCallback) callback).onLayoutChanged();
        }
        // Returning false makes CoordinatorLayout lay out the child itself.
        return false;
    }
}
