/*
 * Before each test, creates an account directly on a local BackendServer with an HTTP POST, keeps
 * the returned auth header and user id, and signs in through LoginActivity. The test opens the
 * personalize-experience settings and edits the first name in a dialog found by tag. It waits for
 * the row to show the name, checks the stored profile, runs a sync, and reads the user back from
 * the server. The token and userId fields link the account created in setup to that final server
 * lookup.
 */
package com.zennezo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static host.Host.idle;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.qualalia.view.R;
import com.zennezo.ui.LoginActivity;
import com.zennezo.ui.SettingsPersonalizeExperienceActivity;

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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.account.AccountUtil;
import backend.BackendServer;

/**
 * The first-name editor of the profile settings (PersonNameDialog): the name is saved on the profile and shown in
 * its row, and the account sync then sends it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class EditFirstNameTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private String token;
    private String userId;

    @Before
    public void signIn() throws Exception {
        BackendServer.start(tmp.getRoot());
        host.Host.connect(app);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/userapi/user").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("Email", "ann@example.com").put("Password", "secret123")
                    .put("Username", "annmama").toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails here. The token comes from the x-wte-auth response
        // header and the UserId from the JSON body.
        assertEquals(200, c.getResponseCode());
        token = c.getHeaderField("x-wte-auth");
        userId = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("UserId");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_text_email)).setText("ann@example.com");
        ((TextView) login.findViewById(R.id.login_text_password)).setText("secret123");
        login.findViewById(R.id.sign_in_button).performClick();
        // Up to 100 rounds of idle(50), about 5 s of looper time, waiting for the login screen to
        // finish; the assert after the loop fails if it never does.
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            idle(50);
        }
        assertTrue(login.isFinishing());
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void theFirstNameIsSavedAndShown() throws Exception {
        FragmentActivity settings = Robolectric.buildActivity(SettingsPersonalizeExperienceActivity.class).setup().get();
        idle(500);
        settings.findViewById(R.id.backLayoutFirstName).performClick();
        idle(200);
        // The editor is found by FIRST_NAME_KEY in the child manager of the first fragment on the
        // activity's manager, so it relies on the settings fragment being at index 0.
        DialogFragment editor = (DialogFragment) settings.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag(ProfileEditFragment.FIRST_NAME_KEY);
        Dialog dialog = editor.getDialog();
        ((TextView) dialog.findViewById(android.R.id.edit)).setText("Annie ");
        ((TextView) dialog.findViewById(R.id.btn_negative)).performClick();
        TextView shown = settings.findViewById(R.id.textViewFirstName);
        // Polls up to 100 × 50 ms until the row's text equals "Annie"; contentEquals compares the
        // CharSequence directly.
        for (int i = 0; i < 100 && !"Annie".contentEquals(shown.getText()); i++) {
            idle(50);
        }
        assertEquals("Annie", shown.getText().toString());
        // The local profile is read through AccountUtil.getProfile; a missing FirstName gives
        // null, which fails the comparison.
        assertEquals("Annie", AccountUtil.getProfile(app).getString("FirstName", null));

        // After the sync, the server's user is fetched with the token from setup. optString
        // returns an empty string if FirstName is absent, which also fails the assert.
        host.Host.sync(app, "com.zennezo.provider", System.out);
        HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/userapi/user/" + userId).openConnection();
        get.setRequestProperty("x-wte-auth", token);
        JSONObject onServer = new JSONObject(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("Annie", onServer.getJSONObject("UserProfile").optString("FirstName"));
    }
}
