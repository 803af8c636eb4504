/*
 * Checks that a group membership written straight into the backend's store shows up on the
 * community screen after the community provider syncs. signIn registers an account over HTTP with
 * PostTopicTest.post, signs in through LoginActivity and waits until that screen finishes. The
 * test then stores the membership row, syncs, follows a community forums link through
 * DeepCommunityActivity, and searches the window of the CommunityActivity it starts. Each test
 * starts the backend in its own temporary folder and stops it afterwards.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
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

import backend.BackendServer;

/** My groups: a group the member joined (on any device) is listed under My groups on the community's Discover tab. */
@RunWith(RobolectricTestRunner.class)
public class MyGroupsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer backend;

    @Before
    public void signIn() throws Exception {
        // Kept in a field so the test can read and write the backend's store directly, without
        // going through the app.
        backend = BackendServer.start(tmp.getRoot());
        host.Host.connect(RuntimeEnvironment.getApplication());
        // The sign-up body also carries consent to the terms of use and privacy policy. The
        // account has to exist before the login form below can succeed.
        PostTopicTest.post("/userapi/user", new JSONObject().put("Email", "ann@example.com").put("Password", "secret123")
                .put("UserProfile", new JSONObject().put("DisplayName", "AnnM"))
                .put("Consents", new JSONArray().put(new JSONObject().put("ConsentTypes",
                        new JSONArray().put("terms_of_use").put("privacy_policy")))));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_text_email)).setText("ann@example.com");
        ((TextView) login.findViewById(R.id.login_text_password)).setText("secret123");
        login.findViewById(R.id.sign_in_button).performClick();
        // The login screen finishing is taken as the sign-in being done; await gives up with
        // "timed out" after 200 rounds.
        PostTopicTest.await(login::isFinishing);
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void aJoinedGroupIsListedUnderMyGroups() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The stored numeric WteId becomes the string used both inside the membership key and in
        // the UserId field.
        String me = String.valueOf(backend.store.find("users", "Email", "ann@example.com").getLong("WteId"));
        // Key joins the group id and the user id with a slash, so a user id of 42 gives
        // "newborn-sleep/42"; Pending is set to false.
        backend.store.put("community_members", "Key", new JSONObject().put("Key", "newborn-sleep/" + me)
                .put("GroupId", "newborn-sleep").put("UserId", me).put("Pending", false));
        // The row was written behind the app's back, so the community provider is synced to bring
        // it into the app before any screen opens.
        host.Host.sync(app, "com.zennezo.provider.community", System.out);

        Activity deep = Robolectric.buildActivity(DeepCommunityActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://community.zennezo.com/forums")).setClass(app, DeepCommunityActivity.class)).setup().get();
        // DeepCommunityActivity forwards instead of showing the page, so its next started intent
        // is the real screen; null means the link was not routed.
        Intent started = shadowOf(deep).getNextStartedActivity();
        assertNotNull("the community link opened nothing", started);
        View screen = Robolectric.buildActivity(CommunityActivity.class, started).setup().get().getWindow().getDecorView();

        // The group is looked up by its display name although only its id was stored, and waitFor
        // repeats the search because the list fills asynchronously.
        assertTrue("the joined group is not listed", host.Host.waitFor(() -> findText(screen, "Newborn Sleep") != null));
        // This is checked only after the group row has appeared, so no wait is needed here.
        assertTrue("no My groups header", findText(screen, app.getString(R.string.community_homepage_header_my_groups)) != null);
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given string. The loop
     * stops as soon as a child subtree finds one, and the method returns null when no view
     * matches.
     */
    private static TextView findText(View v, String text) {
        TextView found = null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            found = (TextView) v;
        }
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = findText(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }
}
