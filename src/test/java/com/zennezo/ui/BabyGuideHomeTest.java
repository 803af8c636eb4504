/*
 * Exercises the baby-guide cards on a parent's home feed against a local backend. Each test gets
 * its home through home(), which obtains a MainActivity from a sign-up helper and waits until the
 * feed's adapter holds the baby guide. The test then taps a view found by its text and checks
 * either the intent the activity started or the header title. The guide test goes further: it
 * launches the guide screen from the captured intent and taps its period picker. Teardown destroys
 * the guide screen if one was built, finishes the main activity and stops the backend.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;
import com.zennezo.recap.RecapBannerTest;
import com.zennezo.ui.feeding.TrackerActivity;
import com.zennezo.ui.fragment.ParentingDailyDealsTest;
import com.zennezo.ui.fragment.ParentingFeedFragment;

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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import backend.BackendServer;
import host.Host;

/**
 * The baby guide on a new parent's home (her baby's week 1): the guide's pills are its topics, the bottom links open
 * the periods they name, and the guide card opens the guide's page, whose period picker opens the period tapped; the journal
 * card's button opens the feeding log. A toddler's (past month 12) pills are the tracker's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyGuideHomeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The same application instance is used for connecting the host helper and for resolving
     * intents throughout a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private ActivityController<DeepBabyGuideArticleActivity> guide;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        // Each of these is set only by tests that got that far, so both are checked for null.
        if (guide != null) {
            guide.pause().stop().destroy();
        }
        if (main != null) {
            main.finish();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void thePillsAreTopicsAndTheBottomLinksOpenThePeriodsTheyName() throws Exception {
        ParentingFeedFragment home = home(null);
        // The pill row is taken as the parent of the "Feeding" pill. Every child is read as a
        // TextView, and one whose text ends in a period fails as a sentence shown as a pill.
        ViewGroup pills = (ViewGroup) RecapBannerTest.find(home.recyclerView, "Feeding").getParent();
        for (int i = 0; i < pills.getChildCount(); i++) {
            String pill = ((TextView) pills.getChildAt(i)).getText().toString();
            assertFalse("a sentence shows as a pill: " + pill, pill.endsWith("."));
        }
        RecapBannerTest.find(home.recyclerView, "Sleeping").performClick();
        // The shadow returns the intent the pill's tap started, or null if none started; the
        // assertion covers null before the URI is read.
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertTrue("the pill opened no topic: " + topic, topic != null && topic.toUri(0).contains("/first-year/baby-sleep"));

        // Tapping week 2 and then week 1 checks both directions: the header title must follow each
        // tap, so a link that only moved forward would fail on the second.
        tapBottomLink(home, "Week 2");
        assertEquals("Week 2", home.header.titleView.getText().toString());
        tapBottomLink(home, "Week 1");
        assertEquals("Week 1", home.header.titleView.getText().toString());
    }

    @Test
    public void aToddlersTrackerPillsOpenTheirTrackers() throws Exception {
        Calendar born = Calendar.getInstance();
        // Fourteen months before now, past the twelve-month boundary. Formatting with Locale.US
        // keeps ASCII digits in MM/dd/yyyy order whatever the default locale.
        born.add(Calendar.MONTH, -14);
        ParentingFeedFragment home = home(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(born.getTime()));
        assertTrue(Host.waitFor(() -> Host.shows(home.recyclerView, "Track diapers")));
        RecapBannerTest.find(home.recyclerView, "Track diapers").performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        // A missing intent compares as null, so the test fails with an assertion rather than a
        // NullPointerException.
        assertEquals("wte-app://app/feeding/diaper", page == null ? null : page.getDataString());
    }

    @Test
    public void theGuideCardOpensTheGuideWhosePickerOpensThePeriodTapped() throws Exception {
        ParentingFeedFragment home = home(null);
        View card = RecapBannerTest.find(home.recyclerView, "What to expect in week 1");
        // The found view is the card's text; the loop climbs to the nearest clickable ancestor,
        // the view a tap would reach.
        while (!card.isClickable()) {
            card = (View) card.getParent();
        }
        card.performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        // A null resolution means no manifest activity takes the card's intent.
        assertNotNull("the card opened nothing", app.getPackageManager().resolveActivity(link, 0));
        assertEquals(DeepBabyGuideArticleActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        // setClass returns the same intent made explicit, so the guide screen is built with the
        // card's data and extras.
        guide = Robolectric.buildActivity(DeepBabyGuideArticleActivity.class, link.setClass(app, DeepBabyGuideArticleActivity.class)).setup();
        View page = guide.get().getWindow().getDecorView();
        assertTrue("the guide did not show", Host.waitFor(() -> Host.shows(page, "Your baby: week 1")));
        // The picker is looked up by id within the guide screen and read as a RecyclerView at the
        // tap below.
        View picker = guide.get().findViewById(R.id.list);
        assertTrue("the guide shows no period picker", Host.waitFor(() -> Host.shows(picker, "Week 2")));
        RecapBannerTest.find((RecyclerView) picker, "Week 2").performClick();
        // The picked period must show on the same page, not on a new screen.
        assertTrue("the picker did not open week 2", Host.waitFor(() -> Host.shows(page, "Your baby: week 2")));
    }

    @Test
    public void theJournalCardsButtonOpensHerJournal() throws Exception {
        ParentingFeedFragment home = home(null);
        RecapBannerTest.find(home.recyclerView, "Journal").performClick();
        Intent journal = shadowOf(main).getNextStartedActivity();
        // The extra is read with a default of 0, so a missing extra fails as 0 against 16384.
        assertEquals(16384, journal.getIntExtra(TrackerActivity.EXTRA_ENTRY_TYPE, 0));
    }

    /** A new parent's home (her baby born on the date given, else the form's own), her baby's guide loaded. */
    private ParentingFeedFragment home(String born) throws Exception {
        // main is set before the wait so that teardown can finish it even if the wait fails.
        main = ParentingDailyDealsTest.signUpAndRestart(born);
        Host.shown(main);
        // Waits for three conditions in order, each guarding the next cast or field read: the
        // current fragment is the feed, its adapter exists, and the adapter holds the baby guide.
        assertTrue(Host.waitFor(() -> main.getCurrentFragment() instanceof ParentingFeedFragment
                && ((ParentingFeedFragment) main.getCurrentFragment()).feedAdapter != null
                && ((ParentingFeedFragment) main.getCurrentFragment()).feedAdapter.babyGuide != null));
        return (ParentingFeedFragment) main.getCurrentFragment();
    }

    /** Taps the bottom navigation's link label as a user does (its clickable view), then lets the feed load that period. */
    private static void tapBottomLink(ParentingFeedFragment home, String label) throws Exception {
        View tapped = RecapBannerTest.find(home.recyclerView, label);
        // Climbs to the first clickable ancestor and stops at the root, whose parent is not a
        // View; if nothing is clickable, the tap falls on the topmost view reached.
        while (!tapped.isClickable() && tapped.getParent() instanceof View) {
            tapped = (View) tapped.getParent();
        }
        tapped.performClick();
        // contentEquals compares the header's CharSequence by content, so a styled title still
        // matches. The wait's result is unused because the caller asserts the title itself.
        Host.waitFor(() -> label.contentEquals(home.header.titleView.getText()));
    }
}
