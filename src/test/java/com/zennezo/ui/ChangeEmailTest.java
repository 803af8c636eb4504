/*
 * Signs a user up over HTTP and in through LoginActivity before each test, then drives
 * ChangeEmailActivity from the settings screen's change e-mail row. The first test checks the
 * backend. The new address is not yet an existing user, but the backend's store.json holds it as
 * the user's PendingEmail. The second test passes the form's result back to settings and waits for
 * the "E-mail change requested" text in the settings window.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static host.Host.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.qualalia.view.R;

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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** Change the e-mail: from the profile settings, a new address is asked for and waits for the code mailed to it. */
@RunWith(RobolectricTestRunner.class)
public class ChangeEmailTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        host.Host.newProcess();
        BackendServer.start(tmp.getRoot());
        host.Host.connect(app);
        // The user is created on the backend directly, so the login below has an account to
        // accept.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/userapi/user").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("Email", "ann@example.com").put("Password", "secret123")
                    .put("Username", "annmama").toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any 2xx passes: 201 / 100 * 100 gives 200.
        assertEquals(200, c.getResponseCode() / 100 * 100);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_text_email)).setText("ann@example.com");
        ((TextView) login.findViewById(R.id.login_text_password)).setText("secret123");
        login.findViewById(R.id.sign_in_button).performClick();
        // Login counts as done once the activity is finishing, polled up to 100 times.
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            idle(50);
        }
        assertTrue(login.isFinishing());
    }

    @After
    public void stopBackend() throws Exception {
        BackendServer.stopRunning();
        host.Host.newProcess();
    }

    @Test
    public void aNewAddressWaitsForItsConfirmation() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingsPersonalizeExperienceActivity.class).setup().get();
        idle(500);
        settings.findViewById(R.id.change_email).performClick();
        Intent next = null;
        // The tap's start is only recorded, so the loop pulls it from the shadow application,
        // ending at the first non-null intent.
        for (int i = 0; i < 100 && (next = shadowOf(app).getNextStartedActivity()) == null; i++) {
            idle(50);
        }
        assertNotNull(next);
        Activity change = Robolectric.buildActivity(ChangeEmailActivity.class, next).setup().get();
        ((TextView) change.findViewById(R.id.email)).setText("ann.new@example.com");
        ((TextView) change.findViewById(R.id.password)).setText("secret123");
        // The form is submitted with the same password as at sign-up, and it must finish with
        // RESULT_OK.
        change.findViewById(android.R.id.button1).performClick();
        for (int i = 0; i < 100 && !change.isFinishing(); i++) {
            idle(50);
        }
        assertTrue(change.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // The status endpoint takes the address in its path and reports whether a user with that
        // address exists.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT
                + "/userapi/user/ann.new@example.com/status").openConnection();
        try (InputStream in = c.getInputStream()) {
            // Not yet: the address changes once the mailed code confirms it.
            assertFalse(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getBoolean("Exists"));
        }
        // The backend's store file is read straight from the temporary folder. signIn creates only
        // one user, so index 0 of "users" is her.
        JSONObject store = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                new java.io.File(tmp.getRoot(), "store.json").toPath()), StandardCharsets.UTF_8));
        assertEquals("ann.new@example.com", store.getJSONArray("users").getJSONObject(0).getString("PendingEmail"));
    }

    @Test
    public void aChangeRequestedShowsItsSnackbar() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingsPersonalizeExperienceActivity.class).setup().get();
        // Unlike the first test, this one calls Host.shown on settings before tapping, and reads
        // the start from settings' own shadow as a start for result.
        host.Host.shown(settings);
        idle(500);
        settings.findViewById(R.id.change_email).performClick();
        // peek leaves the entry queued, so the get on the next line returns the same request.
        assertTrue(host.Host.waitFor(() -> shadowOf(settings).peekNextStartedActivityForResult() != null));
        Intent next = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity change = Robolectric.buildActivity(ChangeEmailActivity.class, next).setup().get();
        ((TextView) change.findViewById(R.id.email)).setText("ann.new@example.com");
        ((TextView) change.findViewById(R.id.password)).setText("secret123");
        change.findViewById(android.R.id.button1).performClick();
        assertTrue(host.Host.waitFor(change::isFinishing));
        // The form's real result code and intent are passed on rather than fixed values, so the
        // snackbar depends on what the form returned.
        shadowOf(settings).receiveResult(next, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        // The text is searched for anywhere in the settings window's view tree.
        assertTrue(host.Host.waitFor(() -> host.Host.shows(settings.getWindow().getDecorView(), "E-mail change requested")));
    }
}
