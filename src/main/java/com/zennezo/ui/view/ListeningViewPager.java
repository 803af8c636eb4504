/*
 * ViewPager that reports each touch event reaching it to an optional listener before normal
 * dispatch, and swaps in a DurationScroller by reflection so the page-scroll duration can be
 * scaled.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import com.zennezo.utils.DurationScroller;

import java.lang.reflect.Field;

public class ListeningViewPager extends ViewPager {

    private IMotionEventListener motionListener;
    private DurationScroller scroller = null;

    public ListeningViewPager(Context context) {
        super(context);
        replaceScroller();
    }

    public ListeningViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        replaceScroller();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (motionListener != null) {
            // The listener sees every event, including ones the pager then ignores, and cannot
            // consume any of them.
            motionListener.onMotionEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setIMotionEventListener(IMotionEventListener listener) {
        motionListener = listener;
    }

    private void replaceScroller() {
        try {
            // Reads ViewPager's static field 'a' as the interpolator and overwrites the instance
            // field 'b' with the new scroller; both names must exist in the ViewPager class in
            // use.
            Field scrollerField = ViewPager.class.getDeclaredField("b");
            scrollerField.setAccessible(true);

            Field interpolatorField = ViewPager.class.getDeclaredField("a");
            interpolatorField.setAccessible(true);

            scroller = new DurationScroller(getContext(),
                    (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            // Do nothing.
        }
    }

    /**
     * Does nothing when reflection failed and scroller stayed null; otherwise the factor is stored
     * on the scroller.
     */
    public void setScrollDurationFactor(double scrollFactor) {
        if (scroller != null) {
            scroller.scrollDurationFactor = scrollFactor;
        }
    }

}
