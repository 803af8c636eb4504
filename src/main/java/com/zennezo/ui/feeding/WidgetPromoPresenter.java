package com.zennezo.ui.feeding;

import android.content.Intent;
import android.view.View;

import app.tracking4.Trackable;
import com.zennezo.widget.WidgetInstructionActivity;

/**
 * Handles the widget promo's two actions and reports each as an event.
 */
public final class WidgetPromoPresenter implements WidgetPromoListener, Trackable {
    public final AbstractFeedingFragment tracker;

    public WidgetPromoPresenter(AbstractFeedingFragment tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onDismiss(View v) {
        tracker.getEventTracker().trackEvent(tracker, "brt_widget_promo_dismiss");
    }

    /**
     * The event is tracked before the instructions screen opens. requireContext() throws if the
     * fragment is detached.
     */
    @Override
    public void onAdd(View v) {
        tracker.getEventTracker().trackEvent(tracker, "brt_widget_promo_add");

        Intent intent = new Intent(
                tracker.requireContext(), WidgetInstructionActivity.class);
        tracker.startActivity(intent);
    }

    /**
     * The label follows the fragment's subtitle, while the subtitle is fixed.
     */
    @Override
    public String getLabel2() {
        return tracker.getSubtitle();
    }

    @Override
    public String getSubtitle2() {
        return "Feeding Tracker";
    }
}
