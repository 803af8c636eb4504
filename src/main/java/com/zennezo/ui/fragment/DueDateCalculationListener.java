/*
 * Handles a chosen due date calculation type by logging a Calculate_due_date event, with the title
 * as Calculation_type and the fragment's source as section. It then passes the choice on to the
 * fragment's view model.
 */
package com.zennezo.ui.fragment;

import app.tracking4.TrackingManager;

import java.util.LinkedHashMap;

public final class DueDateCalculationListener implements CalculationTypeListener {
    public final DueDateCalculatorFragment fragment;

    public DueDateCalculationListener(DueDateCalculatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCalculationTypeSelected(long position, String title) {
        final DueDateCalculatorFragment f = fragment;
        TrackingManager trackingManager = f.getTracker();
        LinkedHashMap params = trackingManager.buildScreenParams(f.source, "Due_date_calculator");
        params.put("Calculation_type", title);
        trackingManager.dispatchEvent(null, "Calculate_due_date", params);

        f.viewModel.onCalculationTypeSelected(position, title);
    }
}
