package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.zennezo.feeding.BreastFeedingTimerService;

import app.breastfeeding.BreastfeedingSession;
import app.consent.util.IntentActions;
import host.Host;
import host.ShadowServiceBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The breastfeeding timer's ongoing notification: its right-side button moves the running timer
 * from the left side to the right, and its Done button pauses the session and opens the tracker's
 * breastfeeding editor.
 */
@RunWith(RobolectricTestRunner.class)
public class BreastfeedingNotificationTest {

    @Test
    public void rightButtonSwitchesSidesAndDoneOpensTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/breastfeeding"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        Host.idle(100);
        screen.findViewById(com.qualalia.view.R.id.left_button).performClick();
        Host.idle(100);
        BreastFeedingTimerService service = ShadowServiceBinding.running(BreastFeedingTimerService.class);
        assertTrue(Host.waitFor(() -> service.getSession() != null && service.getSession().leftTimer.isRunning));

        // The notification's right-side button (the pending broadcast that its layout carries).
        notificationIntent(app, 1, new Intent("com.zennezo.BREASTFEEDING_NOTIFICATION_TOGGLE_RIGHT_TIMER")
                .setPackage(app.getPackageName()), false).send();
        BreastfeedingSession session = service.getSession();
        assertTrue(Host.waitFor(() -> session.rightTimer.isRunning));
        assertFalse(session.leftTimer.isRunning);

        // Done: the wrapper screen that the button opens pauses the session and opens the editor.
        Intent done = new Intent("com.zennezo.BREASTFEEDING_NOTIFICATION_FINISH", null, app,
                BreastFeedingTimerService.WrapperActivity.class);
        notificationIntent(app, 2, done, true).send();
        Intent wrapper = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(BreastFeedingTimerService.WrapperActivity.class, wrapper).setup();
        Host.idle(100);
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(TrackerActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra(TrackerActivity.EXTRA_ENTRY_TYPE, 0));
        assertFalse(session.rightTimer.isRunning);
        service.stopForegroundMode();
    }

    /** The notification's pending intent for this button (request code), which must exist. */
    private static PendingIntent notificationIntent(Application app, int requestCode, Intent intent, boolean activity) {
        int flags = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pending = activity ? PendingIntent.getActivity(app, requestCode, intent, flags)
                : PendingIntent.getBroadcast(app, requestCode, intent, flags);
        assertTrue(pending != null);
        return pending;
    }
}
