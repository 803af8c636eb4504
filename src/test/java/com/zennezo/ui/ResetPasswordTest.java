/*
 * Walks through a password reset that starts on the sign-in screen. Before each test a user is
 * created with a direct POST. The reset screen sends a code, the test reads that code from the
 * backend's store file and enters it, and then it sets a new password. Success is checked by a
 * direct sign-in POST instead of through the UI. settle idles the main looper between steps so
 * that each request's results reach the screen.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;

/** Forgot password from the sign-in screen: the mailed code, then a new password that signs in. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        host.Host.connect(RuntimeEnvironment.getApplication());
        // A 200 means the account exists before the UI flow starts, and every test here relies on
        // it.
        assertEquals(200, post("/userapi/user", "ann@example.com", "secret123"));
    }

    @After
    public void stopBackend() throws Exception {
        BackendServer.stopRunning();
    }

    @Test
    public void theMailedCodeLetsANewPasswordSignIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_text_email)).setText("ann@example.com");
        login.findViewById(R.id.forgot_password_button).performClick();
        // Forgot password starts the reset screen. Its intent is taken from the application's
        // queue and built into ResetPasswordActivity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();

        ((TextView) reset.findViewById(R.id.email)).setText("ann@example.com");
        // The same button1 sends the email, then the code, then the new password, and each press
        // is followed by settle.
        reset.findViewById(android.R.id.button1).performClick();
        settle(reset);
        // The code is read from store.json in the backend's folder. The last entry of its mail
        // array is the newest mail, so the one this request sent.
        JSONArray mail = new JSONObject(new String(Files.readAllBytes(new File(tmp.getRoot(), "store.json").toPath()),
                StandardCharsets.UTF_8)).getJSONArray("mail");
        ((TextView) reset.findViewById(R.id.verification_code)).setText(mail.getJSONObject(mail.length() - 1).getString("Code"));
        reset.findViewById(android.R.id.button1).performClick();
        settle(reset);

        ((TextView) reset.findViewById(R.id.password_input)).setText("newSecret456");
        reset.findViewById(android.R.id.button1).performClick();
        settle(reset);
        // After the password step the screen is finishing with RESULT_OK.
        assertTrue(reset.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // Proves the new password signs in, using the same helper that created the user.
        assertEquals(200, post("/userapi/authentication", "ann@example.com", "newSecret456"));
    }

    private static void settle(Activity activity) throws Exception {
        // Up to 40 passes of idle plus 50 ms sleep, about two seconds, stopping early once the
        // activity finishes. It never fails on its own and leaves that to the assertions after it.
        for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Sends Email and Password as a JSON body to the local backend and returns only the HTTP
     * status, without reading the response body.
     */
    private static int post(String path, String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("Email", email).put("Password", password).toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The output stream is already closed by the try block, and getResponseCode completes the
        // request and gives its status.
        return c.getResponseCode();
    }
}
