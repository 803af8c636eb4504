/*
 * Checks the home feed's tips-of-the-day row for a pregnant user. Tapping the first card starts a
 * link for a result, and the link router forwards it to the tip screen. That screen must show a
 * tip fragment marked as a pregnancy tip. A second test checks the row's counter text. Setup signs
 * the user up, and tipsRow launches the app and scrolls the feed to find the row, so a test gets
 * main only through it. Teardown finishes main, signs out, then stops the backend.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;
import com.zennezo.ui.fragment.PregnancySummaryFragment;
import com.zennezo.ui.fragment.TipDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feed.ui.DailyTipViewHolder;
import backend.BackendServer;
import host.Host;

/** A tip of the day tapped in the pregnancy home feed opens through the app's link router on the tip's own screen. */
@RunWith(RobolectricTestRunner.class)
public class DailyTipTapTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        // a pregnant user in her week 12 (due in 28 weeks)
        com.zennezo.recap.RecapBannerTest.signUpPregnantDueIn(28 * 7);
    }

    @After
    public void stopBackend() {
        if (main != null) {
            main.finish();
        }
        com.zennezo.consent.hardstop.HardStopConsentActivityTest.signOut();
        BackendServer.stopRunning();
    }

    @Test
    public void aTappedTipOpensOnTheTipScreen() throws Exception {
        // The tips row holds its own nested list of cards; its first laid-out child is taken as
        // the first card.
        View tip = ((RecyclerView) tipsRow().findViewById(R.id.recycler_view)).getChildAt(0);
        tip.performClick();

        // the feed opens the tip's link in the app: the link router forwards it to the tip screen
        Intent link = shadowOf(main).getNextStartedActivityForResult().intent;
        // Resolving through the package manager shows which activity the link would open without
        // the test naming a class.
        assertEquals(WTEDeepLinkingActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // A copy of the link is given the router's class, leaving the recorded intent unchanged.
        WTEDeepLinkingActivity router = Robolectric.buildActivity(WTEDeepLinkingActivity.class,
                new Intent(link).setClass(app, WTEDeepLinkingActivity.class)).setup().get();
        Intent forwarded = shadowOf(router).getNextStartedActivity();
        assertEquals(DeepDailyTipsActivity.class.getName(), app.getPackageManager().resolveActivity(forwarded, 0).activityInfo.name);
        DeepDailyTipsActivity screen = Robolectric.buildActivity(DeepDailyTipsActivity.class,
                forwarded.setClass(app, DeepDailyTipsActivity.class)).setup().get();
        TipDetailFragment[] shown = new TipDetailFragment[1];
        // The fragment is added by tag and its view appears later, so both are awaited; the found
        // fragment goes out through a one-element array.
        assertTrue("the tip screen shows no tip", Host.waitFor(() -> (shown[0] = (TipDetailFragment) screen.getSupportFragmentManager().findFragmentByTag(DeepDailyTipsActivity.TAG)) != null
                && shown[0].getView() != null));
        assertTrue("the tip is not taken as a pregnancy tip", shown[0].isPregnancy);
        screen.finish();
    }

    @Test
    public void theTipsCounterTellsWhichOfTheCardsShows() throws Exception {
        View row = tipsRow();
        int cards = ((RecyclerView) row.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
        assertTrue(cards > 1);
        // With five cards, the counter must read "1 of 5" while the first card shows.
        assertEquals("1 of " + cards, ((TextView) row.findViewById(R.id.text_view_watermark)).getText().toString());
    }

    /** The home feed's row of the tips of the day, opened from the launcher. */
    private View tipsRow() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        assertTrue(Host.waitForTimed(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        // The fragment's article field being set is taken as the feed having loaded.
        assertTrue("the home feed did not load", Host.waitForTimed(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment
                && ((PregnancySummaryFragment) main.getCurrentFragment()).article != null));
        RecyclerView feed = ((PregnancySummaryFragment) main.getCurrentFragment()).recyclerView;
        // A RecyclerView keeps views only for rows near the screen, so each position is scrolled
        // to and given 50 ms of idling before its view is looked up.
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            Host.idle(50);
            View row = feed.getLayoutManager().findViewByPosition(i);
            // findViewByPosition is null for a row that is not laid out; the first row whose
            // holder is a DailyTipViewHolder is returned.
            if (row != null && feed.getChildViewHolder(row) instanceof DailyTipViewHolder) {
                return row;
            }
        }
        // Reached when no position in the feed holds a tip-of-the-day row.
        throw new AssertionError("no tip of the day");
    }
}
