/*
 * Checks that a pregnant user's home shows a "See all" entry for the daily reads. Clicking it must
 * start the daily reads screen, whose feed fragment then lays out rows wider than half the window.
 * The startup and main activities are built from the intents Robolectric records, and the daily
 * reads screen is built from the intent the click started. Teardown ends the daily reads screen
 * first, then the main activity, then the backend.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.recap.RecapBannerTest;
import com.zennezo.ui.fragment.HomeFeedFragment;
import com.zennezo.ui.fragment.PregnancySummaryFragment;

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

import backend.BackendServer;
import host.Host;

/**
 * The daily reads on a pregnant user's home: the list's "See all" opens all of the week's daily reads
 * (DailyReadsActivity's feed), whose rows span the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyReadsSeeAllTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    /**
     * Kept in a field so teardown can end this screen even when an assertion fails partway
     * through.
     */
    private ActivityController<DailyReadsActivity> reads;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        if (reads != null) {
            reads.pause().stop().destroy();
        }
        if (main != null) {
            main.finish();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void seeAllOpensTheWeeksDailyReads() throws Exception {
        // 140 days is 20 weeks before the due date.
        RecapBannerTest.signUpPregnantDueIn(140);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        assertTrue(Host.waitFor(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment));
        PregnancySummaryFragment home = (PregnancySummaryFragment) main.getCurrentFragment();
        View[] seeAll = new View[1];
        // The entry appears only once the feed has loaded, so the wait repeats the lookup and
        // keeps the found view in a one-element array, which a lambda may assign.
        assertTrue("no daily reads to see all of", Host.waitFor(() -> (seeAll[0] = RecapBannerTest.find(home.recyclerView, "See all")) != null));

        seeAll[0].performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("see all opened nothing", next);
        assertEquals(DailyReadsActivity.class.getName(), next.getComponent().getClassName());
        reads = Robolectric.buildActivity(DailyReadsActivity.class, next).setup();
        // The feed fragment is found by the tag the activity adds it under; the cast requires it
        // to be a HomeFeedFragment.
        HomeFeedFragment feed = (HomeFeedFragment) reads.get().getSupportFragmentManager().findFragmentByTag(DailyReadsActivity.FRAGMENT_TAG);
        RecyclerView list = feed.recyclerView;
        // More than one child means the list has laid out several rows; the last child is then
        // taken as a daily read's row.
        assertTrue("the daily reads did not show", Host.waitFor(() -> list.getChildCount() > 1));
        View row = list.getChildAt(list.getChildCount() - 1);
        // For example, with a 1080-pixel window the row must be wider than 540 pixels; the integer
        // division rounds down.
        assertTrue("a daily read's row is drawn narrow", row.getWidth() > reads.get().getWindow().getDecorView().getWidth() / 2);
    }
}
