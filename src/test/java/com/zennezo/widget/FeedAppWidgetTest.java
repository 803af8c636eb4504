package com.zennezo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualalia.view.R;
import com.zennezo.notification.WeeklyNotificationTest;
import com.zennezo.ui.DeepWeeklyFeedActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import backend.BackendServer;
import host.Host;

/**
 * The "my pregnancy" widget on the home screen: once placed, its update runs on the job service and
 * shows the signed-in user's week of pregnancy, and under it the week's feed, whose rows open their pages.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedAppWidgetTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void showsTheWeekOfPregnancy() throws Exception {
        ListView rows = placedWidget().findViewById(android.R.id.list);
        TextView title = rows.getChildAt(1).findViewById(android.R.id.text1);
        assertEquals("Pregnancy week 5", title.getText().toString());
    }

    /** A tap on the week's article row opens it in the app (the week's feed), not the home. */
    @Test
    public void aRowOpensItsPageInTheApp() throws Exception {
        ListView rows = placedWidget().findViewById(android.R.id.list);
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(DeepWeeklyFeedActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }

    /** The signed-in user at week 5 places the widget: its view once the update has run and the list shows rows. */
    private View placedWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        WeeklyNotificationTest.pregnantUser(39); // today is day 38 or 39: week 5 and some days
        WeeklyNotificationTest.signIn(app);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(FeedAppWidget.class, R.layout.baby_size_widget);
        Host.runJobs(app, System.out);
        TextView week = widgets.getViewFor(id).findViewById(R.id.baby_size_gestation);
        Host.waitFor(() -> week.getText().length() > 0);
        assertTrue(week.getText().toString(), week.getText().toString().startsWith("5 weeks"));
        // The list under it: the week's feed rows, as the home screen lays them out.
        ListView rows = widgets.getViewFor(id).findViewById(android.R.id.list);
        Host.waitFor(() -> rows.getChildCount() > 1);
        return widgets.getViewFor(id);
    }
}
