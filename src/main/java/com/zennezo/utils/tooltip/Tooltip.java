package com.zennezo.utils.tooltip;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.qualalia.view.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Base for tracker tooltips placed from TrackerTooltipsInfo views. The weak references hold the
 * popup and views only while waiting for a pre-draw, so a pending listener does not keep them
 * alive.
 */
public abstract class Tooltip implements ViewTreeObserver.OnPreDrawListener {
    public WeakReference<View> viewRef;
    public WeakReference<TrackerTooltipsInfo> infoRef;

    public abstract boolean isNeedToShow();

    public abstract void disable();

    abstract public float getCircularRevealSizeMultiplier();

    abstract public List<View> getAnimatedViews(TrackerTooltipsInfo info);

    public abstract void reset();

    public abstract View createView(ViewGroup container);

    /**
     * Positions {@code view} inside {@code container} aligning to corresponding view child in container.
     * @param view tooltip view that is going to be positioned.
     * @param viewsInfo TrackerTooltipsInfo instance.
     */
    abstract public void positionView(View view, TrackerTooltipsInfo viewsInfo);

    /**
     * Called by {@link android.view.ViewTreeObserver} when the view tree is about to be drawn.
     * Used when tooltip view is shown before the {@link TrackerTooltipsInfo} views have their
     * measures determined.
     *
     * @return True if the current draw should proceed, false otherwise
     * @see #showTooltip(ViewGroup, TrackerTooltipsInfo, View.OnClickListener)
     */
    @Override
    public boolean onPreDraw() {
        View view;
        TrackerTooltipsInfo viewsInfo;
        // If either referent has been collected, the popup is not positioned and the listener is
        // not removed.
        if ((view = this.viewRef.get()) != null && (viewsInfo = this.infoRef.get()) != null) {
            // Removes the listener from the same observer it was added to in showTooltip, so
            // positioning runs once per show.
            ViewTreeObserver vto = viewsInfo.getBabyView().getViewTreeObserver();
            if (vto.isAlive()) {
                vto.removeOnPreDrawListener(this);
            }
            // By pre-draw, layout has run, so the baby view and the other anchors have measured
            // sizes.
            positionView(view, viewsInfo);
        }
        return true;
    }

    public void showTooltip(ViewGroup container, TrackerTooltipsInfo viewsInfo, View.OnClickListener closeListener) {
        // Clearing first keeps a single popup in the container.
        container.removeAllViews();
        View view = createView(container);
        View closeButton = view.findViewById(R.id.close_bt);
        closeButton.setOnClickListener(closeListener);
        container.addView(view);
        View babyView = viewsInfo.getBabyView();
        // Positioning reads measured sizes. A zero width or height means layout has not run yet,
        // so positioning waits for the next pre-draw.
        if (babyView.getMeasuredWidth() > 0 && babyView.getMeasuredHeight() > 0) {
            positionView(view, viewsInfo);
        } else {
            this.viewRef = new WeakReference<>(view);
            this.infoRef = new WeakReference<>(viewsInfo);
            ViewTreeObserver vto = babyView.getViewTreeObserver();
            // A dead observer cannot accept listeners, and in that case the popup is never
            // positioned.
            if (vto.isAlive()) {
                vto.addOnPreDrawListener(this);
            }
        }
    }
}
