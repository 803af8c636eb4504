package com.zennezo.widget.brt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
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
 * The small baby routine tracker widget on the home screen: it shows the signed-in parent's baby by
 * name, and a tap opens the app's tracker history link in new-entry mode.
 */
@RunWith(RobolectricTestRunner.class)
public class BrtSmallAppWidgetTest {

    @Test
    public void showsTheBabyAndOpensTheHistory() {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(BrtSmallAppWidget.class, R.layout.appwidget2_history_layout);
        View widget = widgets.getViewFor(id);
        assertEquals("Ada", ((TextView) widget.findViewById(R.id.baby_name_text_view)).getText().toString());

        widget.findViewById(R.id.widget_root_layout).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("wte-app://app/history?query_source=Widget_baby_routine_tracker_small", opened.getDataString());
        assertEquals("new_entry", opened.getStringExtra("open_mode"));
        // The tracker's link handler reads it as the history timeline.
        assertEquals(11, DeepTrackerActivity.mapUriToTrackerType(opened.getData()));
    }
}
