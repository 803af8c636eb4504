/*
 * Walks a new parent through onboarding against a local backend: picking the parent stage,
 * registering with an email and zip code, and granting the push permission from the opt-in page.
 * The test then starts the app from its launcher intent, follows StartupActivity's forward to
 * MainActivity, and waits for the parenting feed to show a "See all" entry. Clicking it must start
 * DailyReadsActivity, whose feed lists a daily read under "Week 1" in rows wider than half the
 * window. Each step waits with Host.waitForTimed until the screen reaches the state the next step
 * relies on.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;
import com.zennezo.recap.RecapBannerTest;
import com.zennezo.ui.fragment.HomeFeedFragment;
import com.zennezo.ui.fragment.ParentingFeedFragment;
import com.zennezo.ui.fragment.PushOptInFragment;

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
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;
import host.Host;

/**
 * The daily reads on a parent's home: the list's "See all" opens all of the child's daily reads
 * (DailyReadsActivity's feed) under the child's week, whose rows span the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentingDailyReadsSeeAllTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until the test reaches that screen, and stopBackend checks for null before
     * closing it.
     */
    private MainActivity main;
    /**
     * Kept as a controller so stopBackend can drive the screen through pause, stop and destroy.
     */
    private ActivityController<DailyReadsActivity> reads;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        // Screens are closed before the backend stops, so that no work they started runs against a
        // stopped server.
        if (reads != null) {
            reads.pause().stop().destroy();
        }
        if (main != null) {
            main.finish();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void seeAllOpensTheChildsDailyReads() throws Exception {
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        // The picker starts registration for a result, so the intent is read from the for-result
        // queue.
        picker.findViewById(R.id.parent_btn).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
        // name_edit is given the email address.
        Host.type(register, R.id.name_edit, "new.parent@example.com");
        Host.type(register, R.id.zip_code, "10001");
        // Two seconds of idle time let the form's delayed checks run before polling begins.
        Host.idleFor(2000);
        // Continue is pressed only once it is visible and Host.stateFilled reports the form
        // complete.
        assertTrue(Host.waitForTimed(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register)));
        register.findViewById(R.id.continue_button).performClick();
        assertTrue(Host.waitForTimed(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment));
        // Clicking the opt-in page's title makes the screen request the permission; no dialog is
        // shown, so the result is delivered by hand below.
        register.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView().findViewById(R.id.title).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        // One result is passed for every requested permission, and all of them are granted.
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(Host.waitForTimed(register::isFinishing));
        // The picker started registration for a result, so RESULT_OK is what marks registration as
        // complete.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        // One-slot array, because the lambda cannot assign a local variable but can store into an
        // array element.
        Intent[] started = new Intent[1];
        Host.waitForTimed(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        assertTrue(Host.waitForTimed(() -> main.getCurrentFragment() instanceof ParentingFeedFragment));
        ParentingFeedFragment home = (ParentingFeedFragment) main.getCurrentFragment();
        View[] seeAll = new View[1];
        // The null checks come first in the && chain, so RecapBannerTest.find is called only once
        // the list and its adapter exist.
        assertTrue("no daily reads to see all of", Host.waitForTimed(() -> home.recyclerView != null && home.recyclerView.getAdapter() != null
                && (seeAll[0] = RecapBannerTest.find(home.recyclerView, "See all")) != null));

        seeAll[0].performClick();
        // The click starts DailyReadsActivity from MainActivity, so the intent is read from main's
        // shadow.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("see all opened nothing", next);
        assertEquals(DailyReadsActivity.class.getName(), next.getComponent().getClassName());
        reads = Robolectric.buildActivity(DailyReadsActivity.class, next).setup();
        // The feed is looked up by DailyReadsActivity.FRAGMENT_TAG and cast to HomeFeedFragment to
        // reach its recyclerView.
        HomeFeedFragment feed = (HomeFeedFragment) reads.get().getSupportFragmentManager().findFragmentByTag(DailyReadsActivity.FRAGMENT_TAG);
        RecyclerView list = feed.recyclerView;
        assertTrue("the daily reads did not show", Host.waitForTimed(() -> Host.shows(list, "Helping your baby sleep")));
        // Under the child's week, and spanning the screen.
        assertEquals("Week 1", ((TextView) feed.requireView().findViewById(R.id.title)).getText().toString());
        View row = list.getChildAt(0);
        // A row must be more than half as wide as the window: in a 480-pixel window it needs a
        // width above 240.
        assertTrue("a daily read's row is drawn narrow", row.getWidth() > reads.get().getWindow().getDecorView().getWidth() / 2);
    }
}
