/*
 * Signs in a user created with terms of use and privacy policy consents, opens the login data
 * editor from the settings screen, and saves a new name in it. It then runs the sync for the
 * community provider authority and checks that the backend's community_profiles list holds that
 * name as an Alias. The HTTP post and the waiting use helpers from PostTopicTest.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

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

import app.dialog2.AccountDialog;
import backend.BackendServer;
import host.Host;

/** A member's username: changed from the profile settings (its login data), the community sync makes it the community name. */
@RunWith(RobolectricTestRunner.class)
public class ChangeUsernameTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so the test can read the backend's store directly after the sync.
     */
    private BackendServer backend;

    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(tmp.getRoot());
        Host.connect(RuntimeEnvironment.getApplication());
        // The sign-up includes both consent types in one Consents entry.
        PostTopicTest.post("/userapi/user", new JSONObject().put("Email", "ann@example.com").put("Password", "secret123")
                .put("Username", "annmama").put("Consents", new JSONArray().put(new JSONObject().put("ConsentTypes",
                        new JSONArray().put("terms_of_use").put("privacy_policy")))));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_text_email)).setText("ann@example.com");
        ((TextView) login.findViewById(R.id.login_text_password)).setText("secret123");
        login.findViewById(R.id.sign_in_button).performClick();
        assertTrue(Host.waitForTimed(login::isFinishing));
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void theNewUsernameIsTheCommunityName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity settings = Robolectric.buildActivity(SettingsPersonalizeExperienceActivity.class).setup().get();
        View username = settings.findViewById(R.id.login_data);
        assertTrue(Host.waitForTimed(username::isShown));
        username.performClick();
        // A one-element array, because the lambda may only capture effectively final locals; the
        // lambda fills it.
        AccountDialog[] editor = new AccountDialog[1];
        // The editor is looked up by tag "V7.o" in the child fragments of settings' first
        // fragment. It counts as ready only once its nameInput exists.
        assertTrue(Host.waitForTimed(() -> (editor[0] = (AccountDialog) settings.getSupportFragmentManager().getFragments()
                .get(0).getChildFragmentManager().findFragmentByTag("V7.o")) != null && editor[0].nameInput != null));
        editor[0].nameInput.setText("annie.m");
        editor[0].saveButton.performClick();
        // Saving is treated as done once the dialog is no longer added.
        PostTopicTest.await(() -> !editor[0].isAdded());

        // The check below runs only after this sync of the community provider.
        Host.sync(app, "com.zennezo.provider.community", System.out);
        String profiles = backend.store.list("community_profiles").toString();
        // The whole list is the failure message. The match needs the JSON form with no space after
        // the colon.
        assertTrue(profiles, profiles.contains("\"Alias\":\"annie.m\""));
    }
}
