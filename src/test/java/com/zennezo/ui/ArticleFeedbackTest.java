/*
 * Signs a pregnant user up, opens an article from its web link and answers its helpful question
 * with yes. The question row must switch at once from the question to a thank-you. A scheduled job
 * that the host runs must then store exactly one yes vote, a row with vote_result=1, at
 * ArticleFeedback's content Uri.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.zennezo.R;
import com.zennezo.recap.RecapBannerTest;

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

import app.sync2.ArticleFeedback;
import backend.BackendServer;
import host.Host;

/** A reader who signed up answers the article's "was this helpful" question: the answer is thanked and stored. */
@RunWith(RobolectricTestRunner.class)
public class ArticleFeedbackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ArticleActivity> controller;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void aHelpfulAnswerIsThankedAndStored() throws Exception {
        RecapBannerTest.signUpPregnantDueIn(140);
        Intent link = new Intent(app, ArticleActivity.class).setData(Uri.parse("https://www.zennezo.com/pregnancy/sleep-tips"));
        controller = Robolectric.buildActivity(ArticleActivity.class, link).setup();
        ArticleActivity activity = controller.get();
        View[] yes = new View[1];
        // The feedback button may be added after setup, so the wait polls until it exists and is
        // shown.
        assertTrue("no feedback question", Host.waitForTimed(() -> (yes[0] = activity.findViewById(R.id.yesBtn)) != null && yes[0].isShown()));
        // The button's parent is taken as the question row, and its text is checked before and
        // after the answer.
        View row = (View) yes[0].getParent();
        assertTrue(Host.shows(row, "Was this article helpful?"));
        assertFalse("thanked before the answer", Host.shows(row, "Thanks"));

        yes[0].performClick();
        // Checked right after the click with no wait, so the thanks must show, and the question
        // hide, before any job runs.
        assertTrue(Host.shows(row, "Thanks for your feedback!"));
        assertFalse(Host.shows(row, "Was this article helpful?"));
        // The answer is stored by a scheduled job (the app's command service), which the host runs.
        java.io.PrintStream quiet = new java.io.PrintStream(java.io.OutputStream.nullOutputStream());
        // Each poll runs the jobs, then counts yes votes. The cursor is closed on every poll, and
        // a null cursor counts as not stored.
        assertTrue("the answer was not stored", Host.waitForTimed(() -> {
            try {
                Host.runJobs(app, quiet);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            try (Cursor c = app.getContentResolver().query(ArticleFeedback.CONTENT_URI, null, "vote_result=1", null, null)) {
                // Exactly one row must be stored: a duplicate answer keeps the count from
                // matching, just as a missing one does.
                return c != null && c.getCount() == 1;
            }
        }));
    }
}
