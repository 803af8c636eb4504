/*
 * Drives a pregnant user from the launcher to her home summary and checks three kinds of feed
 * rows. A daily read's click starts an intent carrying the article's web link, and the read is
 * then found in the history provider. A week row's intent resolves to the weekly feed screen. A
 * test row appears once the app's jobs have run and opens its own link. Each screen is built by
 * hand from the intent that Robolectric recorded for the step before it, and a fresh backend runs
 * on an empty temporary folder for each test.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.recap.RecapBannerTest;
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

import app.sync2.History;
import backend.BackendServer;
import host.Host;

/**
 * A daily read on the pregnant home: the feed's row opens its article (a page of the content host, served by the
 * services host), and the read is kept for her recently viewed; the week's own page opens as that week's feed, and a
 * test of her tests and screenings opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyReadArticleTest {
    /**
     * Gives each test its own empty folder for the backend's files, so no stored data carries over
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set once the launcher hands over to the main activity; it stays null if a test fails before
     * that, which the teardown checks.
     */
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        if (main != null) {
            main.finish();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void aDailyReadOpensItsArticle() throws Exception {
        // 217 days is 31 weeks before the due date.
        RecapBannerTest.signUpPregnantDueIn(217);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        // A lambda cannot assign a local variable, so a one-element array carries out the intent
        // that the wait finds.
        Intent[] started = new Intent[1];
        Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The startup activity only records the intent it would start; the main activity is built
        // from that recorded intent.
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        assertTrue(Host.waitFor(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment));
        PregnancySummaryFragment home = (PregnancySummaryFragment) main.getCurrentFragment();
        // The feed fills in the background, so the daily reads are awaited before any row is
        // looked up.
        assertTrue(Host.waitFor(() -> !home.adapter.dailyReads.isEmpty()));

        row(home.recyclerView, "Healthy eating during pregnancy").performClick();
        // The click starts an intent rather than a screen; its data is the article's web link.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals("https://www.site.example/pregnancy/healthy-eating", String.valueOf(link.getData()));
        // Setting the class makes the link intent explicit, so Robolectric can build the article
        // screen from it with the same data.
        ActivityController<ArticleActivity> article = Robolectric.buildActivity(ArticleActivity.class,
                link.setClass(app, ArticleActivity.class)).setup();
        View page = article.get().getWindow().getDecorView();
        assertTrue("the article did not show", Host.waitFor(() -> Host.shows(page, "Eat a variety of vegetables")));
        // Takes the article screen through the rest of its lifecycle before the history is read.
        article.pause().stop().destroy();

        // The read is kept with its link, and her recently viewed shows it among the feed's rows.
        try (Cursor read = app.getContentResolver().query(History.CONTENT_URI, new String[] {"link"}, "guid = ?",
                new String[] {"art-1"}, null)) {
            // moveToFirst is false on an empty cursor, so this fails when no history row has the
            // guid "art-1".
            assertTrue("the read was not kept", read.moveToFirst());
            assertEquals("https://www.site.example/pregnancy/healthy-eating", read.getString(0));
        }
        assertTrue(Host.waitFor(() -> !home.adapter.recentlyViewed.isEmpty()));
        // Checks that the lookup returns null for text that is nowhere in the feed, so the
        // non-null lookups around it mean something.
        assertNull(RecapBannerTest.find(home.recyclerView, "no such text"));

        // The week's page is her week's feed.
        row(home.recyclerView, "Pregnancy week " + home.selectedWeek).performClick();
        // The started intent may name no class, so it is resolved through the package manager to
        // the activity it would open.
        assertEquals(DeepWeeklyFeedActivity.class.getName(), app.getPackageManager()
                .resolveActivity(shadowOf(main).getNextStartedActivity(), 0).activityInfo.name);

        // A row of her tests and screenings (stored by the app's jobs) opens the test's page.
        Host.runJobs(app, new java.io.PrintStream(java.io.OutputStream.nullOutputStream()));
        assertTrue(Host.waitFor(() -> !home.adapter.testItems.isEmpty()));
        row(home.recyclerView, "First prenatal blood tests").performClick();
        assertEquals("https://www.site.example/pregnancy/tests-and-screenings/first-prenatal-blood-tests",
                String.valueOf(shadowOf(main).getNextStartedActivity().getData()));
    }

    /** Each of her tests and screenings opens its article: at week 27, her glucose screening. */
    @Test
    public void herWeeksTestOpensItsArticle() throws Exception {
        // 13 × 7 = 91 days, so the user is 13 weeks before her due date.
        RecapBannerTest.signUpPregnantDueIn(13 * 7);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        assertTrue(Host.waitFor(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment));
        PregnancySummaryFragment home = (PregnancySummaryFragment) main.getCurrentFragment();
        Host.runJobs(app, new java.io.PrintStream(java.io.OutputStream.nullOutputStream()));
        assertTrue(Host.waitFor(() -> !home.adapter.testItems.isEmpty()));

        row(home.recyclerView, "Glucose screening").performClick();
        ActivityController<ArticleActivity> article = Robolectric.buildActivity(ArticleActivity.class,
                shadowOf(main).getNextStartedActivity().setClass(app, ArticleActivity.class)).setup();
        View page = article.get().getWindow().getDecorView();
        assertTrue("the article did not show", Host.waitFor(() -> Host.shows(page, "you drink a sugary solution")));
        article.pause().stop().destroy();
    }

    /** The feed's clickable row that shows the text. */
    private static View row(RecyclerView feed, String text) {
        // Finds the view showing the text, then climbs its parents until one takes clicks, since
        // the click handler may sit on an enclosing view rather than on the text itself.
        View row = RecapBannerTest.find(feed, text);
        assertNotNull("no row " + text, row);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        return row;
    }
}
