/*
 * Opens the healing feed screen directly with a DEEP_LINK intent that carries the feed's web
 * address, against a backend started for the test. It waits until a visible text anywhere in the
 * window contains the section's title. It then checks that the list's first row is wider than half
 * the list. The activity controller is kept in a field so teardown can close the screen before the
 * server stops.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import app.consent.util.IntentActions;
import backend.BackendServer;
import host.Host;

/** A link to a healing support feed, as the app forwards it (DEEP_LINK): the feed's sections show. */
@RunWith(RobolectricTestRunner.class)
public class HealingFeedLinkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by the test, so stopBackend can take the screen through pause, stop and destroy.
     */
    private ActivityController<DeepHealingFeedActivity> controller;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
    }

    @After
    public void stopBackend() {
        // Null when the test failed before building the screen.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void theMiscarriageSupportLinkShowsItsFeed() throws Exception {
        // The intent names the activity class, so it goes straight to the feed screen.
        Intent link = new Intent(IntentActions.ACTION_DEEP_LINK,
                Uri.parse("https://www.zennezo.com/miscarriage-support-feed/"))
                .setClass(RuntimeEnvironment.getApplication(), DeepHealingFeedActivity.class);
        controller = Robolectric.buildActivity(DeepHealingFeedActivity.class, link).setup();
        View screen = controller.get().getWindow().getDecorView();
        // Host.waitFor returns false when the text never shows, which fails the assertion with
        // this message.
        assertTrue("the feed's section did not show", Host.waitFor(() -> shows(screen, "Healing after a loss")));
        androidx.recyclerview.widget.RecyclerView feed = screen.findViewById(android.R.id.list);
        // The first attached row must take more than half the list's width.
        assertTrue("the feed's rows span the screen", feed.getChildAt(0).getWidth() > feed.getWidth() / 2);
    }

    /**
     * Searches the view tree depth-first; a text view counts only when isShown is true, meaning it
     * and all of its ancestors are visible, and when its text contains the given text rather than
     * equals it.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
