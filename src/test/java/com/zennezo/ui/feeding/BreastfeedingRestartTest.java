package com.zennezo.ui.feeding;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.qualalia.view.R;
import com.zennezo.feeding.BreastFeedingTimerService;

import app.consent.util.IntentActions;
import host.Host;
import host.ShadowServiceBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The breastfeeding timer outlives its process: the left side runs for a few seconds, the process
 * ends, the system restarts the sticky timer service in a new one (null intent), and the panel
 * opened again from the link shows the left side still counting, with its ongoing notification.
 */
@RunWith(RobolectricTestRunner.class)
public class BreastfeedingRestartTest {

    @Test
    public void theRunningTimerSurvivesANewProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        TrackerActivity panel = openPanel();
        panel.findViewById(R.id.left_button).performClick();
        Host.idleFor(3000);
        BreastFeedingTimerService ended = ShadowServiceBinding.running(BreastFeedingTimerService.class);
        ended.stopForegroundMode(); // its ticker thread ends with its process
        ended.timerThread.quit();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();

        Host.newProcess();
        BreastFeedingTimerService restarted = ShadowServiceBinding.start(BreastFeedingTimerService.class, null);
        TextView left = openPanel().findViewById(R.id.left_timer_view);
        Host.idleFor(1000);
        assertTrue(left.getText().toString(), left.getText().toString().matches("0:0[3-6]"));
        Notification ongoing = shadowOf(nm).getAllNotifications().get(0);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        restarted.stopForegroundMode();
    }

    private static TrackerActivity openPanel() throws InterruptedException {
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/breastfeeding"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity panel = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        Host.idleFor(500);
        return panel;
    }
}
