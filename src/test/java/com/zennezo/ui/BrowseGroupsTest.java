/*
 * Checks that a community forum link given to DeepCommunityActivity starts a CommunityActivity,
 * and that this screen then shows the group's title, its discussions and its icon. The backend
 * runs on a local server rooted in a temporary folder, started before and stopped after each test.
 * The test never waits just once. Each wait is a loop that idles the main looper and sleeps 50 ms,
 * for up to 200 passes.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import backend.BackendServer;

/** Browse groups: a community link to a group opens the group's page with its icon and discussions. */
@RunWith(RobolectricTestRunner.class)
public class BrowseGroupsTest {
    /**
     * A fresh folder is made for each test and deleted after it, so each backend starts with an
     * empty store.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void groupLinkOpensTheGroupWithItsDiscussions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://community.zennezo.com/forums/first-time-parents"))
                .setClass(app, DeepCommunityActivity.class);
        // setup() takes the activity through create, start and resume; the group then arrives as
        // another started screen, not in this one.
        Robolectric.buildActivity(DeepCommunityActivity.class, link).setup();

        Intent started = null;
        // Robolectric records activity starts instead of launching them, so the loop keeps asking
        // the shadow application until the first start appears.
        for (int i = 0; i < 200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull("the link was not resolved", started);
        assertEquals(CommunityActivity.class.getName(), started.getComponent().getClassName());

        // The recorded intent is replayed into a new CommunityActivity, because nothing launched
        // it.
        View screen = Robolectric.buildActivity(CommunityActivity.class, started).setup().get()
                .getWindow().getDecorView();
        // findText returns null until a text view holding the welcome line has been bound, so this
        // loop waits for the discussions.
        for (int i = 0; i < 200 && findText(screen, "Welcome to First-Time Parents") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("First-Time Parents",
                ((TextView) screen.findViewById(android.R.id.text1)).getText().toString());
        assertTrue("the group's discussions are not listed",
                findText(screen, "Welcome to First-Time Parents") != null);
        // its icon, a relative link on the images host, loads over https
        ImageView icon = screen.findViewById(android.R.id.icon);
        // The icon can load after the texts, so it gets its own wait, for a BitmapDrawable.
        for (int i = 0; i < 200 && !(icon.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("the group's icon did not load", icon.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Searches depth first, checking a view before its children and the children in order, and
     * returns the first TextView whose text contains the string. It returns null if none does. A
     * view reading "Welcome to First-Time Parents!" still matches, because the test is contains
     * and not equals.
     */
    private static TextView findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
