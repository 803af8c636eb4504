/*
 * Runs a survey-result app link end to end under Robolectric. Each test starts a backend in its
 * own temporary folder, connects the app to it and signs up a pregnant user. It then sends the
 * link to the deep-link entry activity and builds the result activity from the intent that entry
 * records as started. Robolectric records started activities instead of launching them, so each
 * step is built by hand from the recorded intent. The result controller is kept in a field so the
 * teardown can close that screen before the backend stops.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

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

import backend.BackendServer;
import host.Host;

/** A poll's survey-result link (wte-app://app/survey-result?uri=...) opens the result screen with the article it names. */
@RunWith(RobolectricTestRunner.class)
public class SurveyResultLinkTest {
    /**
     * A fresh folder for each test, deleted afterwards, so each backend run starts from empty
     * storage.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null if the test fails before the forwarded intent is found; the teardown checks for
     * that.
     */
    private ActivityController<DeepSurveyResultArticleActivity> result;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        // Closing the screen through pause, stop and destroy ends its lifecycle while the backend
        // is still up; a test that failed early has nothing to close.
        if (result != null) {
            result.pause().stop().destroy();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void theLinkShowsTheResultsArticle() throws Exception {
        // Due in 140 days, twenty weeks ahead, so a signed-up member exists for the article
        // screen.
        RecapBannerTest.signUpPregnantDueIn(140);
        // The article address is encoded because it has its own scheme, colon and slashes. Without
        // encoding, those characters would be parsed as part of the app link instead of as the
        // value of its uri parameter.
        Uri link = Uri.parse("wte-app://app/survey-result?uri=" + Uri.encode("https://www.zennezo.com/pregnancy/sleep-tips"));
        // BROWSABLE makes the intent look like a link followed from a browser, and setPackage
        // keeps resolution inside this app.
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        Robolectric.buildActivity(WTEDeepLinkingActivity.class, view).setup();
        // A one-element array, because the lambda can only capture effectively final locals; the
        // condition stores its match here.
        Intent[] next = new Intent[1];
        assertTrue("the link was not forwarded", Host.waitForTimed(() -> {
            Intent started;
            // Reads through the recorded starts until one resolves to the result activity or none
            // are left. Non-matching intents are consumed and dropped. A call that finds nothing
            // returns false, and the next call only sees intents started since then.
            while (next[0] == null && (started = shadowOf(app).getNextStartedActivity()) != null) {
                android.content.pm.ResolveInfo to = app.getPackageManager().resolveActivity(started, 0);
                // resolveActivity returns null for an intent that no activity handles; the null
                // check skips those.
                if (to != null && DeepSurveyResultArticleActivity.class.getName().equals(to.activityInfo.name)) {
                    next[0] = started;
                }
            }
            return next[0] != null;
        }));

        // Building the activity from the forwarded intent takes the place of the system launching
        // it.
        result = Robolectric.buildActivity(DeepSurveyResultArticleActivity.class, next[0]).setup();
        // Waits on a line from the article body, which appears only once the content has loaded;
        // the headline check below then runs without waiting.
        assertTrue("the article did not show", Host.waitForTimed(() -> Host.shows(result.get().getWindow().getDecorView(),
                "Try sleeping on your side")));
        assertTrue(Host.shows(result.get().getWindow().getDecorView(), "Sleeping well while pregnant"));
    }
}
