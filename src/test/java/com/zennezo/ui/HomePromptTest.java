package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.qualalia.view.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import host.Host;

/** The main screen's prompts (PromptLoader, MainActivityHandler): the one that a new user in her last weeks sees at her first visit, the rating banner after a week of use, and the exact-alarm prompt once. */
@RunWith(RobolectricTestRunner.class)
public class HomePromptTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        com.zennezo.consent.hardstop.HardStopConsentActivityTest.signOut();
        BackendServer.stopRunning();
    }

    @Test
    public void herLateWeeksPromptShowsOnTheMainScreen() throws Exception {
        // a pregnant user in her week 35 (due in 5 weeks) signs up
        com.zennezo.recap.RecapBannerTest.signUpPregnantDueIn(5 * 7);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, startMain()).setup();
        MainActivity main = controller.get();
        // a moment after the main screen shows, the prompt of her last weeks comes up over it, marked as an ad
        assertTrue("no prompt", Host.waitForTimed(() -> main.bottomBar != null && main.bottomBar.isShown()));
        assertTrue(Host.shows(main.bottomBar.getView(), app.getString(R.string.ad_label)));
        // and it counts as shown, so that it waits its interval before the next time
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("bmem_prompt_last_shown_date"));
        controller.pause().stop().destroy();
    }

    @Test
    public void afterAWeekOfUseSheIsAskedToRateTheApp() throws Exception {
        // she first opened the app eight days ago and four times since, saw her late weeks' prompt today and turned the PS prompt off;
        // now she opens it again (a launch) and signs up
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("ir_app_launches", 4)
                .putLong("ir_last_tracked_date", System.currentTimeMillis() - 8L * 24 * 3600 * 1000)
                .putLong("bmem_prompt_last_shown_date", System.currentTimeMillis()).putBoolean("ps_prompt_enabled", false).apply();
        com.zennezo.recap.RecapBannerTest.signUpPregnantDueIn(5 * 7);
        // at her first visit she makes her privacy choices
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, startMain()).setup();
        assertTrue(Host.waitForTimed(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        first.pause().stop().destroy();
        // at the next, a moment after the main screen shows, a banner asks her how she likes the app
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, startMain()).setup();
        MainActivity main = controller.get();
        assertTrue("no rating banner", Host.waitForTimed(() -> main.consentManager != null && main.consentManager.i != null
                && ((CustomSnackbar) main.consentManager.i).isShown()));
        android.view.View banner = ((CustomSnackbar) main.consentManager.i).getView();
        assertTrue(Host.shows(banner, app.getString(R.string.intelligent_review_pregnancy)));
        // she loves it: the banner asks her to rate the app in the store
        banner.findViewById(android.R.id.button2).performClick();
        android.view.View next = ((CustomSnackbar) main.consentManager.i).getView();
        assertTrue(Host.waitForTimed(() -> next.isShown() && Host.shows(next, app.getString(R.string.intelligent_rating))));
        controller.pause().stop().destroy();
    }

    @Test
    public void theExactAlarmPromptAsksOnce() throws Exception {
        // her phone doesn't let the app set exact alarms (the host's default): a moment after the main screen first
        // shows, the app asks her to allow them
        com.zennezo.recap.RecapBannerTest.signUpPregnantDueIn(20 * 7);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, startMain()).setup();
        assertTrue("no prompt", Host.waitForTimed(() -> first.get().getSupportFragmentManager()
                .findFragmentByTag(MainActivity.EXACT_ALARM_DIALOG_TAG) != null));
        first.pause().stop().destroy();
        // she lets it be; the next time she opens the app it doesn't ask again
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class, startMain()).setup();
        Host.idleFor(3000);
        assertNull(next.get().getSupportFragmentManager().findFragmentByTag(MainActivity.EXACT_ALARM_DIALOG_TAG));
        next.pause().stop().destroy();
    }

    /** The intent with which the app's next start opens the main screen. */
    private Intent startMain() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        assertTrue(Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }
}
