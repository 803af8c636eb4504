/*
 * Lets chosen RecyclerView items take over touch gestures that are mostly horizontal, while
 * vertical scrolling stays with the list. For each event the listener finds the ViewHolder under
 * the touch point. Only holders that implement TouchEventConsumer take part. A GestureDetector
 * decides whether the event counts as a horizontal scroll, and only then is the consumer asked to
 * take it. Once intercepted, later events of the gesture go to onTouchEvent, which hands them to
 * the consumer under the pointer.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class DoubleAxisRecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {

    public static class HorizontalScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Counts as horizontal while vertical movement is under twice the horizontal, e.g. dx
            // 10, dy 15 is accepted (15 < 20) but dy 25 is not.
            return Math.abs(distanceY) < Math.abs(distanceX) * 2;
        }
    }

    public GestureDetector gestureDetector;

    public DoubleAxisRecyclerViewTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new HorizontalScrollListener());
    }

    public interface TouchEventConsumer {
        boolean consumeTouchEvent(MotionEvent e);
    }

    @Nullable
    public final TouchEventConsumer findConsumer(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        if (childView == null) {
            return null;
        } else {
            RecyclerView.ViewHolder holder = rv.findContainingViewHolder(childView);
            if (holder instanceof TouchEventConsumer) {
                return (TouchEventConsumer) holder;
            } else {
                return null;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        TouchEventConsumer consumer = findConsumer(rv, e);
        if (consumer != null) {
            // The detector must see every event of a candidate gesture to track it; interception
            // happens only when it reports the event handled and the consumer also accepts it.
            if (gestureDetector.onTouchEvent(e)) {
                return consumer.consumeTouchEvent(e);
            }

            return false;
        } else {
            return false;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // The consumer is looked up again for each event, so a pointer that leaves the item stops
        // feeding it.
        TouchEventConsumer consumer = findConsumer(rv, e);
        if (consumer != null) {
            consumer.consumeTouchEvent(e);
        }
    }

    /**
     * Left empty, so a child's request to block interception has no effect on this listener.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
