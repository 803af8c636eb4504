package com.zennezo.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.widget.TextView;

import com.qualalia.view.R;
import com.zennezo.notification.WeeklyNotificationTest;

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
 * shows the signed-in user's week of pregnancy.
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
    }
}
