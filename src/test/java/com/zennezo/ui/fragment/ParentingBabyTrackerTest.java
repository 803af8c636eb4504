/*
 * Drives a new parent's home feed under Robolectric against a local backend and checks what the
 * baby tracker card's controls start. Each test gets its home from home(). home() signs up through
 * ParentingDailyDealsTest.signUpAndRestart with a baby's birthday, keeps the resulting
 * MainActivity in main for teardown, and waits until the feed shows its daily reads row. Clicks
 * are checked through the shadow activity's next started intent or through the home fragment's
 * child fragments. The last test swaps the card's feeding list twice and counts the tick observers
 * that remain.
 */
package com.zennezo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.activity.BottleActivity;

import java.util.ArrayList;

import com.zennezo.R;
import com.zennezo.recap.RecapBannerTest;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.feeding.TrackerActivity;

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

/** The baby tracker card on a new parent's home: its feeding types, History and Customize buttons. */
@RunWith(RobolectricTestRunner.class)
public class ParentingBabyTrackerTest {
    /**
     * Each test's backend starts on its own empty folder, which JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by home() so stopBackend can finish it; it stays null if a test fails before sign-up
     * returns.
     */
    private MainActivity main;

    /**
     * The backend is started on the test's folder before the app is connected to it, and home()
     * relies on both.
     */
    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopBackend() {
        if (main != null) {
            main.finish();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void theTrackerCardsHistoryOpensTheTrackersHistory() throws Exception {
        ParentingFeedFragment home = home();
        // RecapBannerTest.find searches the recycler's views for the label; a null result fails
        // below with a message naming the missing control.
        View history = RecapBannerTest.find(home.recyclerView, "History");
        assertNotNull("the tracker card shows no History", history);
        history.performClick();
        // Robolectric does not launch started activities: the shadow queues their intents, and
        // only the next one's target class is checked here.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("History opened nothing", next);
        assertEquals(TrackerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theTrackerCardsCustomizeOpensItsFilter() throws Exception {
        ParentingFeedFragment home = home();
        View customize = RecapBannerTest.find(home.recyclerView, "Customize");
        assertNotNull("the tracker card shows no Customize", customize);
        customize.performClick();
        // Host.idle(200) gives the dialog's pending show time to commit before it is looked up by
        // ParentingFeedFragment's tag among the home's child fragments.
        Host.idle(200);
        androidx.fragment.app.DialogFragment filter = (androidx.fragment.app.DialogFragment)
                home.getChildFragmentManager().findFragmentByTag(ParentingFeedFragment.customizeDialogTag);
        assertNotNull("Customize opened nothing", filter);
        assertTrue(filter.getDialog().isShowing());
    }

    @Test
    public void theTrackerCardsBottleOpensTheBottleForm() throws Exception {
        ParentingFeedFragment home = home();
        // The label is found first, then its parent row is clicked rather than the text view
        // itself.
        View bottle = RecapBannerTest.find(home.recyclerView, "Bottle feeding");
        assertNotNull("the tracker card shows no feeding types", bottle);
        ((View) bottle.getParent()).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("Bottle feeding opened nothing", next);
        // The started intent is replayed into a real TrackerActivity so its layout can be
        // inspected; the finally block tears it down even when the assertion fails.
        ActivityController<TrackerActivity> tracker = Robolectric.buildActivity(TrackerActivity.class, next).setup();
        try {
            assertNotNull("no bottle form", tracker.get().findViewById(R.id.bottle_volume_view));
        } finally {
            tracker.pause().stop().destroy();
        }
    }

    /** The card's feeding rows tick their times while shown: rows that a newer list replaces stop. */
    @Test
    public void theTrackerCardsReplacedRowsStopTicking() throws Exception {
        ParentingFeedFragment home = home();
        // Two passes each install a one-item list holding a bottle feeding that started i minutes
        // ago (60 s, then 120 s), rebuild the items and idle so the card rebinds.
        for (int i = 1; i <= 2; i++) {
            BottleActivity bottle = new BottleActivity(2);
            bottle.startTime = System.currentTimeMillis() - i * 60_000L;
            ArrayList<app.activity.Activity2> logs = new ArrayList<>();
            logs.add(bottle);
            home.feedAdapter.feedingLogs = logs;
            home.feedAdapter.rebuildItems();
            Host.idle(500);
            assertNotNull(RecapBannerTest.find(home.recyclerView, "History"));
        }
        // Exactly one tick observer is expected after the second list, meaning the first list's
        // rows left the listener set when they were replaced.
        assertEquals(1, home.tickListeners.observers.size());
    }

    /** A new parent's home, her baby born in September, once its tracker card has come in. */
    private ParentingFeedFragment home() throws Exception {
        // Signs up with a birthday typed into the date picker and stores the MainActivity in the
        // field so stopBackend can finish it.
        main = ParentingDailyDealsTest.signUpAndRestart("09/10/2026");
        assertTrue(Host.waitForTimed(() -> main.getCurrentFragment() instanceof ParentingFeedFragment));
        ParentingFeedFragment home = (ParentingFeedFragment) main.getCurrentFragment();
        // The home counts as ready once the recycler has an adapter and its daily reads row can be
        // found; each check repeats until Host.waitForTimed reports success.
        assertTrue(Host.waitForTimed(() -> home.recyclerView != null && home.recyclerView.getAdapter() != null
                && RecapBannerTest.find(home.recyclerView, "Daily reads") != null));
        return home;
    }
}
