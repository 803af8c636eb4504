/*
 * Places two widget providers through Robolectric's ShadowAppWidgetManager, which inflates the
 * given layout and applies the provider's remote views, then clicks real views to fire their
 * pending intents. Each click's intent is read from the application's shadow. Its link is mapped
 * with DeepTrackerActivity.mapUriToTrackerType, so the tests check which tracker type the link
 * leads to. Both tests first sign in with the timer test's helper, which supplies the baby shown
 * by name.
 */
package com.zennezo.widget.brt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualalia.view.R;
import com.zennezo.ui.feeding.BreastfeedingTimerTest;
import com.zennezo.ui.feeding.DeepTrackerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The medium baby routine tracker widgets on the home screen: the row of buttons shows the baby by
 * name and each button opens the tracker's entry link of the kind it names; the vertical
 * grid shows the six entry kinds, and its first cell opens the breastfeeding timer.
 */
@RunWith(RobolectricTestRunner.class)
public class BrtMediumAppWidgetTest {

    @Test
    public void buttonsOpenTheTrackerLinks() {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget returns the new widget's id, and getViewFor gives the view inflated for
        // that id.
        View widget = widgets.getViewFor(widgets.createWidget(BrtMediumAppWidget.class, R.layout.appwidget2_actions_layout));
        assertEquals("Ada", ((TextView) widget.findViewById(R.id.baby_name_text_view)).getText().toString());

        widget.findViewById(R.id.bottle_button).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The query source marks the medium tracker widget as the link's origin.
        assertEquals("wte-app://app/feeding/bottlefeeding?query_source=Widget_baby_routine_tracker_medium", opened.getDataString());
        // The bottle link maps to tracker type 1.
        assertEquals(1, DeepTrackerActivity.mapUriToTrackerType(opened.getData()));
    }

    @Test
    public void verticalGridShowsSixKindsAndOpensTheTimer() {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(BrtMediumAppVerticalWidget.class, R.layout.appwidget2_image_grid_layout));
        ViewGroup rows = widget.findViewById(R.id.rows_aggregator);
        int cells = 0;
        // Cells are counted across every row's container, since the six kinds are spread over
        // several rows.
        for (int r = 0; r < rows.getChildCount(); r++) {
            cells += ((ViewGroup) rows.getChildAt(r).findViewById(R.id.feedings_container_layout)).getChildCount();
        }
        assertEquals(6, cells);

        // The first cell of the first row; its icon is the view that carries the click.
        View first = ((ViewGroup) rows.getChildAt(0).findViewById(R.id.feedings_container_layout)).getChildAt(0);
        first.findViewById(android.R.id.icon).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Type 0 is the type the breastfeeding timer link maps to.
        assertEquals(0, DeepTrackerActivity.mapUriToTrackerType(opened.getData()));
    }
}
