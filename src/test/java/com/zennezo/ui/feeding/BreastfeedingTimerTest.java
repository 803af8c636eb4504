package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qualalia.view.R;
import com.zennezo.content.commands.InsertUserCommand;
import com.zennezo.content.model.Address;
import com.zennezo.content.model.Child;
import com.zennezo.content.model.User;
import com.zennezo.feeding.BreastFeedingTimerService;

import app.account.AuthTokenProvider;
import app.consent.util.IntentActions;
import app.sync2.FeedingMetricsContract;
import host.Host;
import host.ShadowServiceBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Breastfeeding timer from the tracker's app link, for a signed-in parent of a born baby: the link
 * opens the breastfeeding panel, a tap on the left side starts the timer service's session, the
 * panel counts the seconds and the service shows its ongoing notification; the right side runs
 * alone and the panel's Done stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class BreastfeedingTimerTest {

    @Test
    public void leftSideTimerRunsWithItsOngoingNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn(app);
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/breastfeeding"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        Intent tracker = shadowOf(deep).getNextStartedActivity();
        assertEquals(TrackerActivity.class.getName(), tracker.getComponent().getClassName());

        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, tracker).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView left = screen.findViewById(R.id.left_timer_view);
        assertEquals("0:00", left.getText().toString());

        screen.findViewById(R.id.left_button).performClick();
        // The panel counts the running side's seconds, on the app's clock and the ticker's own thread.
        assertTrue(left.getText().toString(), Host.waitForTimed(() -> left.getText().toString().matches("0:0[1-9]")));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification ongoing = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("ch_0", ongoing.getChannelId());
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The notification's ticker thread outlives the test otherwise and posts into later tests' setup.
        ShadowServiceBinding.running(BreastFeedingTimerService.class).stopForegroundMode();
    }

    /** A feeding screen's ticker, stopped while it waits for its next second, ticks no more. */
    @Test
    public void aStoppedTickerTicksNoMore() throws Exception {
        int[] ticks = new int[1];
        Ticker ticker = new Ticker(() -> ticks[0]++);
        ticker.start(10, 1000);
        assertTrue(Host.waitFor(() -> ticks[0] == 1));
        ticker.stop();
        Host.idle(1300);
        assertEquals(1, ticks[0]);
    }

    /** The panel's right side runs on its own, and the panel's Done stores its time as the right side's. */
    @Test
    public void rightSideTimerIsSavedByThePanelsDone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn(app);
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/breastfeeding"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        Host.idle(100);
        screen.findViewById(R.id.right_button).performClick();
        BreastFeedingTimerService service = ShadowServiceBinding.running(BreastFeedingTimerService.class);
        assertTrue(Host.waitFor(() -> service.getSession() != null && service.getSession().rightTimer.isRunning));
        assertFalse(service.getSession().leftTimer.isRunning);
        TextView right = screen.findViewById(R.id.right_timer_view);
        assertTrue(Host.waitForTimed(() -> right.getText().toString().matches("0:0[1-9]")));
        assertEquals("0:00", ((TextView) screen.findViewById(R.id.left_timer_view)).getText().toString());

        View done = screen.findViewById(R.id.note_button);
        assertTrue(done.isEnabled());
        done.performClick();
        long[] sides = new long[2]; // left (metric 128) and right (129) durations
        assertTrue(Host.waitFor(() -> {
            try (Cursor c = app.getContentResolver().query(FeedingMetricsContract.contentUri,
                    new String[]{"metric_type", "metric_value"}, "metric_type IN (128, 129)", null, null)) {
                while (c != null && c.moveToNext()) {
                    sides[c.getInt(0) - 128] = Long.parseLong(c.getString(1));
                }
            }
            return sides[1] > 0;
        }));
        assertEquals(0, sides[0]);
        assertTrue(String.valueOf(sides[1]), sides[1] >= 1000);
        service.stopForegroundMode();
    }

    /**
     * A new parent (an e-mail address only) taps the left side: the account form asks for a username and
     * password, and once it is made the panel takes her next tap.
     */
    @Test
    public void leftSideWithoutAFullAccountAsksForOneFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.newProcess();
        backend.BackendServer.start(java.nio.file.Files.createTempDirectory("backend").toFile());
        Host.connect(app);
        try {
            com.zennezo.ui.fragment.ParentingDailyDealsTest.signUpAndRestart();
            Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/breastfeeding"));
            DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
            org.robolectric.android.controller.ActivityController<TrackerActivity> tracker =
                    Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup();
            TrackerActivity screen = tracker.get();
            Host.idle(500);
            screen.findViewById(R.id.left_button).performClick();
            Intent ask = started(com.zennezo.ui.SettingsAuthorizationActivity.class);
            org.robolectric.android.controller.ActivityController<com.zennezo.ui.SettingsAuthorizationActivity> authorization =
                    Robolectric.buildActivity(com.zennezo.ui.SettingsAuthorizationActivity.class, ask).setup();
            tracker.pause();
            android.app.Activity auth = authorization.pause().get();
            Intent create = started(com.zennezo.ui.SettingsCreateAccountActivity.class);
            android.app.Activity form = Robolectric.buildActivity(com.zennezo.ui.SettingsCreateAccountActivity.class, create).setup().get();
            assertTrue(Host.waitFor(() -> form.findViewById(android.R.id.button1) != null && form.findViewById(android.R.id.button1).isEnabled()));
            ((TextView) form.findViewById(R.id.input_email_not_encrypted)).setText("rosaf");
            ((TextView) form.findViewById(R.id.input_password)).setText("Secret123!");
            form.findViewById(android.R.id.button1).performClick();
            assertTrue(Host.waitFor(form::isFinishing));
            // Each screen below takes the result of the one above and comes to the front again, as the system does.
            shadowOf(auth).receiveResult(create, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
            authorization.restart().start().resume();
            assertTrue(Host.waitFor(auth::isFinishing));
            shadowOf(screen).receiveResult(ask, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
            tracker.restart().start().resume();
            Host.idle(500);

            screen.findViewById(R.id.left_button).performClick();
            BreastFeedingTimerService service = ShadowServiceBinding.running(BreastFeedingTimerService.class);
            assertTrue(Host.waitFor(() -> service.getSession() != null && service.getSession().leftTimer.isRunning));
            service.stopForegroundMode();
        } finally {
            backend.BackendServer.stopRunning();
            Host.newProcess();
        }
    }

    /** The next screen of that class that the app starts (others, such as the link's, passed over), within 20 s. */
    private static Intent started(Class<?> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        assertTrue(Host.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null && screen.getName().equals(next[0].getComponent().getClassName())));
        return next[0];
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Stores a signed-in user with a born baby as the sign-in does: the user's rows, then the token. */
    public static void signIn(Application app) {
        signIn(app, System.currentTimeMillis() - Duration.ofDays(30).toMillis());
    }

    /** A parent whose baby (Ada) was born at the given time (or, a time still to come, is due then). */
    public static void signIn(Application app, long birthday) {
        User user = new User();
        user.mServerId = 7;
        user.mServerUid = "u7";
        user.mEmail = "mom@example.com";
        user.mScreenName = "mom";
        user.mFirstName = "Ann";
        user.mLastName = "Lee";
        user.mBirthday = 315532800000L;
        user.mAddressStatus = 0;
        user.mAddress = new Address();
        user.mAddress.address1 = "1 Main St";
        user.mAddress.address2 = "";
        user.mAddress.city = "Springfield";
        user.mAddress.state = "IL";
        user.mAddress.zip = "62701";
        user.mAddress.postalCode = "62701";
        Child baby = new Child();
        baby.serverId = 70;
        baby.serverUid = "c70";
        baby.birthday = birthday;
        baby.expectedBirthday = baby.birthday;
        baby.name = "Ada";
        baby.gender = "female";
        baby.active = true;
        baby.reportedBirth = birthday <= System.currentTimeMillis();
        user.mChildren = new Child[]{baby};
        new InsertUserCommand(user, true).call(app);
        AuthTokenProvider.saveToken(app, new Account("mom@example.com", "com.zennezo"), "token-7");
    }
}
