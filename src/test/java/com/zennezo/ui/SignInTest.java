/*
 * Drives sign-in from the welcome screen's link against a backend that has one registered account.
 * The welcome link must start the login screen. Submitting empty fields must set each field's own
 * error text. A wrong password must leave the screen open with the server-failure snackbar, and
 * the right password must finish with `RESULT_OK` and add the account. `signIn` fills both fields,
 * clicks, and waits for the screen to finish. `fieldError` reads a field's error from its
 * enclosing `TextInputLayout`.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import backend.BackendServer;

/**
 * Sign in from the welcome screen's link: empty fields show the form's messages, a wrong password keeps the screen with
 * the server's message; the right one adds the account.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        host.Host.connect(RuntimeEnvironment.getApplication());
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/userapi/user").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("Email", "ann@example.com").put("Password", "secret123").toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Integer division keeps only the status class, so any 2xx passes: 201 / 100 = 2, then 2 *
        // 100 = 200.
        assertEquals(200, c.getResponseCode() / 100 * 100);
    }

    @After
    public void stopBackend() throws Exception {
        BackendServer.stopRunning();
    }

    @Test
    public void signInWithTheRightPasswordAddsTheAccount() throws Exception {
        // A returning user on the welcome screen follows its sign-in link.
        Activity welcome = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        welcome.findViewById(R.id.account_text).performClick();
        // The link starts the login screen directly from the welcome activity, so its queue is
        // read without waiting.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Empty fields: each field shows the form's own message, and nothing is sent.
        login.findViewById(R.id.sign_in_button).performClick();
        // The password field's error is the `login_password` string, not a separate error message.
        assertEquals(login.getString(R.string.error_invalid_email), fieldError(login, R.id.login_text_email));
        assertEquals(login.getString(R.string.login_password), fieldError(login, R.id.login_text_password));
        // A wrong password should leave the screen open, so here `signIn` returns only after its
        // wait gives up.
        signIn(login, "ann@example.com", "wrong-one");
        assertFalse(login.isFinishing());
        // The snackbar text is looked up in the window's decor view, where it is attached rather
        // than in the content view.
        assertEquals(login.getString(R.string.msg_server_login_failed),
                ((TextView) login.getWindow().getDecorView().findViewById(R.id.status_snackbar_text)).getText().toString());

        signIn(login, "ann@example.com", "secret123");
        // Finishing is the outcome of the correct password; the checks after it confirm it was a
        // success.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Account[] accounts = AccountManager.get(login).getAccounts();
        // The assertion message lists every account, so a failure shows which ones exist.
        assertTrue(Arrays.toString(accounts), Arrays.stream(accounts).anyMatch(a -> a.name.equals("ann@example.com")));
    }

    /** The error that the form field around the edit text shows. */
    private static String fieldError(Activity activity, int editId) {
        // Starts at the edit text and climbs parents, because the error is set on the enclosing
        // `TextInputLayout`.
        View field = activity.findViewById(editId);
        while (!(field instanceof TextInputLayout)) {
            field = (View) field.getParent();
        }
        // `String.valueOf` turns an absent error into the text "null" instead of throwing.
        return String.valueOf(((TextInputLayout) field).getError());
    }

    private static void signIn(Activity login, String email, String password) throws Exception {
        ((TextView) login.findViewById(R.id.login_text_email)).setText(email);
        ((TextView) login.findViewById(R.id.login_text_password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        // The wait's result is ignored: it returns when the screen finishes or when the wait runs
        // out, and callers check the outcome themselves.
        host.Host.waitFor(login::isFinishing);
    }
}
