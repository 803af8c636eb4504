package com.zennezo.utils.tooltip;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.qualalia.view.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Base for tooltips placed against one anchor view. showTooltip only inflates and adds the popup;
 * the caller decides when to call positionView.
 */
public abstract class DefaultTooltip implements ViewTreeObserver.OnPreDrawListener {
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
     * @param anchorView child of container view.
     */
    abstract public void positionView(View view, View anchorView);

    /**
     * Called by {@link android.view.ViewTreeObserver} when the view tree is about to be drawn.
     * Removes this listener from the baby view's {@link ViewTreeObserver} while both
     * referenced objects are still alive.
     *
     * @return True if the current draw should proceed, false otherwise
     * @see #showTooltip(ViewGroup, View.OnClickListener)
     */
    @Override
    public boolean onPreDraw() {
        TrackerTooltipsInfo info;
        View view;
        // Acts only while both weak referents are still reachable. If either has been collected,
        // nothing is done.
        if ((view = this.viewRef.get()) != null && (info = this.infoRef.get()) != null) {
            ViewTreeObserver vto = info.getBabyView().getViewTreeObserver();
            if (vto.isAlive()) {
                vto.removeOnPreDrawListener(this);
            }
        }
        // Returning true never cancels the frame being drawn.
        return true;
    }

    public boolean isTooltipVisible(ViewGroup container) {
        // isShown is true only when the container and all its ancestors are visible and attached.
        return container.isShown() && container.getChildCount() > 0;
    }

    public void showTooltip(ViewGroup container, View.OnClickListener closeClickListener) {
        // Clearing first keeps at most one popup in the container.
        container.removeAllViews();
        View view = createView(container);
        // The inflated layout must contain close_bt, because the click listener is set without a
        // null check.
        View closeButton = view.findViewById(R.id.close_bt);
        closeButton.setOnClickListener(closeClickListener);
        container.addView(view);
    }

    public void hideTooltip(ViewGroup container) {
        container.removeAllViews();
    }
}
