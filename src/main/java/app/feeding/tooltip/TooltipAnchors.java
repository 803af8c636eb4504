package app.feeding.tooltip;

import android.view.View;

import app.ui.widgets.CircleRippleDrawable;

import com.zennezo.ui.view.PregnancyTrackerView;

/**
 * Tracker views that tooltips are positioned against and highlight.
 */
public interface TooltipAnchors {

    /**
     * Tooltips check the baby view's measured size and use its tree observer to decide whether
     * they can be positioned yet.
     */
    View getBabyView();

    View getBodyView();

    View getScienceView();

    View getSizeView();

    PregnancyTrackerView getTrackerView();

    CircleRippleDrawable getCircleRevealBackground();
}
