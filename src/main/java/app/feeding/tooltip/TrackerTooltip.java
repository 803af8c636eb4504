/*
 * Base class for the tooltips the manager shows. Subclasses build the view, place it against the
 * anchors, choose the views to highlight and the reveal scale, and decide eligibility and
 * dismissal. When the anchors are not yet measured, the manager stores weak references here and
 * registers the tooltip as a one-shot pre-draw listener on the baby view.
 */
package app.feeding.tooltip;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Tooltip representation which can take some view and demonstrate this view.
 */
public abstract class TrackerTooltip implements ViewTreeObserver.OnPreDrawListener {
    public WeakReference<View> tooltipRef;
    public WeakReference<TooltipAnchors> anchorRef;

    public boolean isPersistent() {
        // Every subclass except PregnancyFeedTooltip reports persistent unless it overrides this
        // method.
        return !(this instanceof PregnancyFeedTooltip);
    }

    public abstract View createView(ViewGroup container);

    public abstract float getRevealRadiusScale();

    public abstract List<View> getHighlightViews(TooltipAnchors anchors);

    public abstract void positionView(View view, TooltipAnchors anchors);

    public abstract void dismiss();

    public abstract boolean shouldShow();

    // Positions the tooltip once the anchors have been laid out
    @Override
    public final boolean onPreDraw() {
        TooltipAnchors anchors = anchorRef.get();
        View tooltip = tooltipRef.get();

        if (tooltip != null && anchors != null) {
            View babyView = anchors.getBabyView();
            final ViewTreeObserver observer = babyView.getViewTreeObserver();
            if (observer.isAlive()) {
                // The listener is removed before positioning, so placement runs once per
                // registration; show sets both references before registering.
                observer.removeOnPreDrawListener(this);
            }
            positionView(tooltip, anchors);
        }
        // Returning true lets the pending draw proceed.
        return true;
    }
}
