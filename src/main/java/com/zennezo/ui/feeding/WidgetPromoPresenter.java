package com.zennezo.ui.feeding;

import android.content.Intent;
import android.view.View;

import app.tracking4.Trackable;
import com.zennezo.ui.fragment.BaseFragment;
import com.zennezo.widget.WidgetInstructionActivity;

/**
 * Handles the widget promo's two actions and reports each as a widget promo click of the screen.
 * The breastfeeding tracker's screens report "brt_widget_promo_*"; another screen names its own
 * prefix (the journal: "journal", as its promo's preference key "journal_widget_promo_module_enabled").
 */
public final class WidgetPromoPresenter implements WidgetPromoListener, Trackable {
    public final BaseFragment tracker;
    public final String eventPrefix;

    public WidgetPromoPresenter(BaseFragment tracker) {
        this(tracker, "brt");
    }

    public WidgetPromoPresenter(BaseFragment tracker, String eventPrefix) {
        this.tracker = tracker;
        this.eventPrefix = eventPrefix;
    }

    @Override
    public void onDismiss(View v) {
        tracker.getTracker().trackWidgetPromoClick(tracker, eventPrefix + "_widget_promo_dismiss");
    }

    /**
     * The event is tracked before the instructions screen opens. requireContext() throws if the
     * fragment is detached.
     */
    @Override
    public void onAdd(View v) {
        tracker.getTracker().trackWidgetPromoClick(tracker, eventPrefix + "_widget_promo_add");

        Intent intent = new Intent(
                tracker.requireContext(), WidgetInstructionActivity.class);
        tracker.startActivity(intent);
    }

    @Override
    public boolean isDisplayable() {
        return tracker.isDisplayable();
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
