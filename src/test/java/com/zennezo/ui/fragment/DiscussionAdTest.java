/*
 * Starts the app from the launcher intent against a local BackendServer and builds the
 * MainActivity that StartupActivity launches. It accepts the privacy dialog, then opens a
 * community topic link through DeepCommunityActivity and builds the CommunityActivity that
 * activity starts. Every activity is built through open, which records its controller so teardown
 * can pause, stop and destroy each one before the backend stops. The final check scrolls each
 * shown RecyclerView on the discussion screen until a row shows the ad text.
 */
package com.zennezo.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.recap.RecapBannerTest;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.DeepCommunityActivity;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.StartupActivity;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import host.Host;

/**
 * The ad slot of a community discussion: a member who accepted the privacy choices, on a device with Google
 * Play services, opens an archived discussion from its link; its message list shows the plain ad among the
 * messages.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussionAdTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * open inserts at index 0, so teardown walks the controllers newest first: the discussion,
     * then the deep-link screen, then main.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        Host.playServices(app);
    }

    @After
    public void stopBackend() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void theDiscussionShowsThePlainAdAmongItsMessages() throws Exception {
        RecapBannerTest.signUpPregnantDueIn(140);
        Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName())).setup();
        Intent[] started = new Intent[1];
        // Polls until the startup screen has started an activity; the array carries that intent
        // out of the lambda into open.
        assertTrue(Host.waitForTimed(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        Activity main = open(MainActivity.class, started[0]);
        // Waits until the latest dialog is an AlertDialog that is showing, and only then clicks
        // its positive button.
        assertTrue(Host.waitForTimed(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleFor(1000);

        // The ACTION_VIEW intent with the topic URL is given the DeepCommunityActivity class
        // explicitly, matching the activity built from it.
        Activity deep = open(DeepCommunityActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://community.zennezo.com/forums/first-time-parents/topic/5007"))
                .setClass(app, DeepCommunityActivity.class));
        Intent[] discussionIntent = new Intent[1];
        List<String> others = new ArrayList<>();
        // Each poll takes one started intent. An intent for CommunityActivity is kept; any other
        // is recorded in others, so a timeout message lists what was started instead. Polling ends
        // once the discussion intent is held.
        assertTrue("no discussion screen: " + others, Host.waitForTimed(() -> {
            Intent next = shadowOf(deep).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && CommunityActivity.class.getName().equals(next.getComponent().getClassName())) {
                discussionIntent[0] = next;
            } else if (next != null) {
                others.add(String.valueOf(next));
            }
            return discussionIntent[0] != null;
        }));
        Activity discussion = open(CommunityActivity.class, discussionIntent[0]);
        assertTrue("the discussion shows no ad", Host.waitForTimed(() -> scrolledTo(discussion.getWindow().getDecorView(), "Sample ad")));
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.add(0, screen);
        return screen.setup().get();
    }

    /** Scrolls each list of the screen row by row until a row shows the text. */
    private static boolean scrolledTo(View v, String text) {
        // A shown RecyclerView is scrolled row by row and its children are not searched further;
        // any other ViewGroup recurses into its children. The adapter and its count are read again
        // on each pass, so a list without an adapter is skipped, and a list that grows while
        // scrolling is followed to its new end.
        if (v instanceof RecyclerView && v.isShown()) {
            RecyclerView list = (RecyclerView) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                // Idling the main looper after each scrollToPosition lets the row at that position
                // be laid out before Host.shows looks at the list.
                shadowOf(Looper.getMainLooper()).idle();
                if (Host.shows(list, text)) {
                    return true;
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (scrolledTo(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
