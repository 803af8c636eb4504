/*
 * Drives the community screens under Robolectric against a local backend server. The tests check
 * that a signed-in member's join button toggles group membership, and that a join plus a follow
 * both reach the server. Before each test, signIn starts the backend in a temporary folder,
 * connects the app to it, creates an account through the user API and signs in through
 * LoginActivity. stopBackend tears down every activity that open built, newest first, and then
 * stops the server. Community links go through DeepCommunityActivity, and the intent it starts is
 * fed to CommunityActivity. The backend's store is checked only after a sync of the community
 * provider.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.qualalia.view.R;

import org.json.JSONArray;
import org.json.JSONObject;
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
import java.util.List;

import backend.BackendServer;

/** Join and leave a group: the group page's join button, for a signed-in member. */
@RunWith(RobolectricTestRunner.class)
public class JoinGroupTest {
    /**
     * Gives each test its own folder for the backend's files, which JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer backend;
    /**
     * Holds the controllers of every activity built by open, newest first, so that stopBackend can
     * pause, stop and destroy them before the server stops.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        // The server is started before anything else because the account creation and the sign-in
        // below both need it.
        backend = BackendServer.start(tmp.getRoot());
        host.Host.connect(RuntimeEnvironment.getApplication());
        // Creates the account straight on the server, with a display name and consents to the
        // terms of use and privacy policy, so that the login form has an account to sign in to.
        PostTopicTest.post("/userapi/user", new JSONObject().put("Email", "ann@example.com").put("Password", "secret123")
                .put("UserProfile", new JSONObject().put("DisplayName", "AnnM"))
                .put("Consents", new JSONArray().put(new JSONObject().put("ConsentTypes",
                        new JSONArray().put("terms_of_use").put("privacy_policy")))));
        // A null intent lets Robolectric build LoginActivity with its default intent.
        Activity login = open(LoginActivity.class, null);
        ((TextView) login.findViewById(R.id.login_text_email)).setText("ann@example.com");
        ((TextView) login.findViewById(R.id.login_text_password)).setText("secret123");
        login.findViewById(R.id.sign_in_button).performClick();
        // The test treats LoginActivity finishing as the end of sign-in, and no test body runs
        // before it.
        PostTopicTest.await(login::isFinishing);
    }

    @After
    public void stopBackend() {
        // open inserts each controller at index 0, so this loop destroys the newest screen first.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        BackendServer.stopRunning();
    }

    /**
     * Builds the activity, runs it through setup (create, start, resume and make visible), and
     * records its controller at the front of screens for teardown.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.add(0, screen);
        return screen.setup().get();
    }

    @Test
    public void joiningAndLeavingAGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The view intent is given DeepCommunityActivity as its explicit component, so Robolectric
        // builds that activity with the link as its data.
        Activity deep = open(DeepCommunityActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://community.zennezo.com/forums/healthy-pregnancy")).setClass(app, DeepCommunityActivity.class));
        Intent[] started = new Intent[1];
        // getNextStartedActivity pops the next started intent. The one-element array lets the
        // lambda hand that intent out, since a lambda can only capture effectively final locals.
        PostTopicTest.await(() -> (started[0] = shadowOf(deep).getNextStartedActivity()) != null);
        Activity group = open(CommunityActivity.class, started[0]);
        Button join = group.findViewById(R.id.community_join_button);
        // The button is enabled only once the group's join state has loaded, and at that point its
        // label must read as the join text.
        PostTopicTest.await(() -> join.isEnabled());
        assertEquals(app.getString(R.string.community_join_group_button), join.getText().toString());

        join.performClick();
        // The join state's loader reloads at most every half second of the device's clock.
        PostTopicTest.await(() -> {
            // Each poll moves the main looper's clock forward 500 ms, so every poll reaches the
            // loader's next reload. Polling goes on until the label reads as the leave button.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return app.getString(R.string.post_leave_button).contentEquals(join.getText());
        });
        // The GroupId looked up in the store is the link's last path segment, healthy-pregnancy.
        host.Host.sync(group, "com.zennezo.provider.community", System.out);
        assertNotNull(backend.store.find("community_members", "GroupId", "healthy-pregnancy"));

        // A second click on the same button leaves the group. After the next sync, find must
        // return null for the member row.
        join.performClick();
        PostTopicTest.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return app.getString(R.string.community_join_group_button).contentEquals(join.getText());
        });
        host.Host.sync(group, "com.zennezo.provider.community", System.out);
        assertEquals(null, backend.store.find("community_members", "GroupId", "healthy-pregnancy"));
    }

    @Test
    public void aJoinThenAFollowAreBothSentAndTheHeaderCountsMembers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity group = open(CommunityActivity.class, started(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://community.zennezo.com/forums/first-time-parents"))));
        // The member count and its label come from two views, replies_count and replies. Joined by
        // a space, they must read 12 Members for this group.
        assertEquals("12 Members", ((TextView) group.findViewById(R.id.replies_count)).getText() + " "
                + ((TextView) group.findViewById(R.id.replies)).getText());
        Button join = group.findViewById(R.id.community_join_button);
        PostTopicTest.await(() -> join.isEnabled());
        // The test does not wait for the join's label to change. The topic link opened next builds
        // a second CommunityActivity for discussion 5007.
        join.performClick();
        Activity discussion = open(CommunityActivity.class, started(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://community.zennezo.com/forums/first-time-parents/topic/5007"))));
        PostTopicTest.await(() -> shadowOf(discussion).getOptionsMenu().findItem(R.id.menu_follow).isEnabled());
        shadowOf(discussion).clickMenuItem(R.id.menu_follow);
        // Waits until a sync is pending for the device's first account on the community authority.
        // The single sync that follows must then carry both the join and the follow, which is
        // stored as a bookmark on topic 5007.
        PostTopicTest.await(() -> android.content.ContentResolver.isSyncPending(
                android.accounts.AccountManager.get(app).getAccounts()[0], "com.zennezo.provider.community"));
        host.Host.sync(discussion, "com.zennezo.provider.community", System.out);
        assertNotNull(backend.store.find("community_members", "GroupId", "first-time-parents"));
        assertNotNull(backend.store.find("community_bookmarks", "TopicId", "5007"));
    }

    /** The screen that a community link opens (DeepCommunityActivity starts it). */
    private Intent started(Intent link) throws Exception {
        // Gives the link DeepCommunityActivity as its explicit component, then polls that
        // activity's shadow until it has started something, and returns that intent.
        Activity deep = open(DeepCommunityActivity.class, link.setClass(RuntimeEnvironment.getApplication(), DeepCommunityActivity.class));
        Intent[] started = new Intent[1];
        PostTopicTest.await(() -> (started[0] = shadowOf(deep).getNextStartedActivity()) != null);
        return started[0];
    }
}
