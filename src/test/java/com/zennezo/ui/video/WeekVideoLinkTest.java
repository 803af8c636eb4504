/*
 * Drives the video link screen under Robolectric against a local backend server rooted in a
 * per-test temporary folder, and checks the intent that screen forwards to the video screen. Both
 * tests go through openWeekLink, which starts the link screen, pumps the main looper until another
 * activity is started, and returns that intent. The share test then builds the video screen from
 * that intent and taps its share button. The backend is started before each test and stopped after
 * it, so each test's server works in its own empty directory.
 */
package com.zennezo.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.qualalia.view.R;
import com.zennezo.content.model.PregnancyFeed;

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

import java.util.ArrayList;

import backend.BackendServer;
import host.Host;

/**
 * A week's video link (wte-app://app/videos/WEEK): the link screen loads the week's article, whose
 * playlist names the week's videos, and opens the video screen with them.
 */
@RunWith(RobolectricTestRunner.class)
public class WeekVideoLinkTest {
    /**
     * JUnit creates a fresh empty directory for each test and deletes it afterwards; the backend
     * serves from it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startBackend() throws Exception {
        // The rule's folder already exists here, because rules wrap the @Before methods.
        BackendServer.start(tmp.getRoot());
    }

    @After
    public void stopBackend() {
        // Stopped after every test so the next test's start begins on its own new folder.
        BackendServer.stopRunning();
    }

    @Test
    public void aWeekLinkOpensTheWeeksVideos() throws Exception {
        Intent next = openWeekLink();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<PregnancyFeed.Entry> videos = next.getParcelableArrayListExtra(VideoActivity.EXTRA_ENTRIES);
        // The week's playlist yields two entries, and the first guid shows their order was kept.
        assertEquals(2, videos.size());
        assertEquals("wk12growth", videos.get(0).getGuid());
    }

    /** The video screen's share button hands the video's title and its week's page to the system's share sheet. */
    @Test
    public void aWeeksVideoIsSharedThroughTheShareSheet() throws Exception {
        Host.shareSheet(RuntimeEnvironment.getApplication());
        // setup() runs create, start, resume and makes the screen visible, with the extras the
        // link screen put on the intent.
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, openWeekLink()).setup();
        VideoActivity screen = controller.get();
        // Polled rather than checked once, because the button may only appear after asynchronous
        // work, and a click only counts if it is visible.
        assertTrue("no share button", Host.waitForTimed(() -> screen.findViewById(R.id.share) != null
                && screen.findViewById(R.id.share).isShown()));
        screen.findViewById(R.id.share).performClick();

        // The click goes through a chooser, so the actual share intent is nested in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Week 12: how your baby grows", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text carries the week's page with a share tracking parameter appended.
        assertEquals("Take a look: https://www.site.example/pregnancy/week-by-week/week-12.aspx?xid=android_share",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // Runs the rest of the lifecycle before @After stops the backend.
        controller.pause().stop().destroy();
    }

    /** The link screen started from the week's video link; returns the video screen's intent that it starts. */
    private Intent openWeekLink() throws Exception {
        // setClass makes the intent explicit, so it reaches the link screen without being resolved
        // through the manifest.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wte-app://app/videos/12"))
                .setClass(RuntimeEnvironment.getApplication(), DeepVideoActivity.class);
        DeepVideoActivity deep = Robolectric.buildActivity(DeepVideoActivity.class, link).setup().get();

        Intent next = null;
        // Waits at most 20 seconds; a started activity ends the loop early.
        long end = System.currentTimeMillis() + 20000;
        while ((next = shadowOf(deep).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            // Each pass drains the main looper so that results posted back from background loading
            // run, then sleeps 50 ms to give that background work time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails here with a message instead of a null dereference in the callers.
        assertNotNull("the video screen did not open", next);
        // After handing off, the link screen must have finished itself.
        assertTrue(deep.isFinishing());
        return next;
    }
}
