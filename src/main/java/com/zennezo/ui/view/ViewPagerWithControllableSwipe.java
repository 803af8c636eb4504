/*
 * ViewPager whose paging can be switched off, through an attribute or setSwipesEnabled. It offers
 * every touch event to an optional listener before normal dispatch.
 */
package com.zennezo.ui.view;

import attrs.AspectRatioStyleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerWithControllableSwipe extends ViewPager {
    public boolean swipesEnabled = true;
    public OnTouchListener dispatchTouchListener;

    public ViewPagerWithControllableSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    AspectRatioStyleable.ViewPagerWithControllableSwipe, 0, 0);
            try {
                // Attribute index 0; when it is absent the field keeps its default of true.
                swipesEnabled = ta.getBoolean(0, swipesEnabled);
            } finally {
                ta.recycle();
            }
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        OnTouchListener l = this.dispatchTouchListener;
        // If the listener returns true, neither the pager nor its pages see this event.
        boolean consumed = l != null? l.onTouch(this, ev) : false;
        if (!consumed) {
            consumed = super.dispatchTouchEvent(ev);
        }
        return consumed;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // With swipes disabled the pager neither intercepts nor handles touches, so page children
        // still receive them but dragging never changes the page.
        return swipesEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return swipesEnabled && super.onTouchEvent(event);
    }

    public void setSwipesEnabled(boolean swipesEnabled) {
        this.swipesEnabled = swipesEnabled;
    }

    public void setOnDispatchTouchListener(OnTouchListener l) {
        dispatchTouchListener = l;
    }
}
