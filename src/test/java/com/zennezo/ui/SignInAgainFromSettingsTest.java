/*
 * Walks through signing in again after the phone's account was removed on the server. Before the
 * test a new `Host` process is begun, the backend is started on a fresh folder, the app is
 * connected, and a second account with a username is registered over HTTP. The test signs up a new
 * user through the register screen and waits for that account and its token. It deletes that user
 * on the server and follows settings to the account form's re-authentication dialog. In the login
 * screen it signs in with the other account, dismisses the mismatch warning, and signs in again.
 * The login result is fed back to the form. `nextStarted` takes each started screen in turn.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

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

import app.dialog2.BaseDialogFragment;
import backend.BackendServer;
import host.Host;

/**
 * Sign in again from settings (SettingsLoginActivity): the e-mail-only account on the phone was removed on the
 * server; the account form can't confirm it and asks her to sign in again. She signs in with her other account,
 * the screen warns that it is not the phone's account, she goes on, and the account is added.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInAgainFromSettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The same application object serves as the context for `Host`, `AccountManager` and the
     * started-activity queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        Host.newProcess();
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        // Registers a second account on the server; the test later signs in with it, so anything
        // other than status 200 fails setup.
        assertEquals(200, call("POST", "/userapi/user", null,
                new JSONObject().put("Email", "ann@example.com").put("Password", "secret123").put("Username", "annmama")));
    }

    @After
    public void stopBackend() throws Exception {
        // Stops the server and begins a fresh `Host` process, so no `Host` state carries into the
        // next test.
        BackendServer.stopRunning();
        Host.newProcess();
    }

    @Test
    public void anAccountTheServerNoLongerKnowsSignsInAgain() throws Exception {
        Activity stages = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        // Choosing the pregnancy stage starts the register screen, whose intent `nextStarted` then
        // takes from the queue.
        stages.findViewById(R.id.pregnant_btn).performClick();
        Activity register = Robolectric.buildActivity(RegisterActivity.class, nextStarted()).setup().get();
        Host.idle(500);
        ((TextView) register.findViewById(R.id.name_edit)).setText("new.user@example.com");
        ((TextInputLayout) register.findViewById(R.id.zip_code)).getEditText().setText("10001");
        // Continue is only clicked once it is visible and `Host.stateFilled` reports the form
        // ready.
        assertTrue(Host.waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == android.view.View.VISIBLE && host.Host.stateFilled(register)));
        register.findViewById(R.id.continue_button).performClick();
        AccountManager accounts = AccountManager.get(app);
        // Exactly one account on the phone means sign-up created the account that is later removed
        // on the server.
        assertTrue(Host.waitFor(() -> accounts.getAccounts().length == 1));
        Account phone = accounts.getAccounts()[0];
        // The token must be present because the delete request sends it in the `x-wte-auth`
        // header.
        assertTrue(Host.waitFor(() -> accounts.peekAuthToken(phone, "wte_auth_t") != null));
        // Her account is removed on the server (from another device).
        assertEquals(200, call("DELETE", "/userapi/user/new.user@example.com?key=email",
                accounts.peekAuthToken(phone, "wte_auth_t"), new JSONObject()));

        Activity settings = Robolectric.buildActivity(SettingsPersonalizeExperienceActivity.class).setup().get();
        Host.idle(500);
        // Tapping the first-name row starts the authorization screen, and building that screen
        // starts the account form; each screen is taken in that order.
        settings.findViewById(R.id.backLayoutFirstName).performClick();
        Robolectric.buildActivity(SettingsAuthorizationActivity.class, nextStarted()).setup();
        FragmentActivity form = Robolectric.buildActivity(SettingsCreateAccountActivity.class, nextStarted()).setup().get();
        // A one-element array lets the polling lambda keep the fragment it found, since a lambda
        // can only capture effectively final locals.
        BaseDialogFragment[] reauth = new BaseDialogFragment[1];
        // Waits both for the dialog fragment under its tag and for its negative button to be
        // created, because the button is read next.
        assertTrue(Host.waitFor(() -> (reauth[0] = (BaseDialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag(SettingsCreateAccountActivity.dialogLoginTag)) != null && reauth[0].negativeButton != null));
        assertEquals(app.getString(R.string.complete_profile_reauth_action), reauth[0].negativeButton.getText().toString());
        reauth[0].negativeButton.performClick();

        // The dialog's re-authentication action must start the settings login screen, checked by
        // its class name.
        Intent next = nextStarted();
        assertEquals(SettingsLoginActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity login = Robolectric.buildActivity(SettingsLoginActivity.class, next).setup().get();
        Host.idle(200);
        // The login screen starts out with the phone's account address, which the test then
        // replaces with the other account's.
        assertEquals("new.user@example.com", ((TextView) login.findViewById(R.id.login_text_email)).getText().toString());
        ((TextView) login.findViewById(R.id.login_text_email)).setText("ann@example.com");
        ((TextView) login.findViewById(R.id.login_text_password)).setText("secret123");
        login.findViewById(R.id.sign_in_button).performClick();
        // Another account than the phone's: the screen warns once, naming the phone's account; she closes the warning
        // and signs in again, which goes ahead.
        BaseDialogFragment[] warning = new BaseDialogFragment[1];
        assertTrue(Host.waitFor(() -> (warning[0] = (BaseDialogFragment) login.getSupportFragmentManager()
                .findFragmentByTag(SettingsLoginActivity.loginWarningTag)) != null && warning[0].titleView != null));
        // The warning is recognised by its title and by the phone's account address in its
        // subtitle.
        assertEquals(app.getString(R.string.login_warning_title), warning[0].titleView.getText().toString());
        assertTrue(warning[0].subtitleView.getText().toString().contains("new.user@example.com"));
        // The first sign-in with a different account only warns and does not finish the screen.
        assertFalse(login.isFinishing());
        warning[0].getDialog().cancel();
        // After the warning is cancelled, a second click signs in without warning again.
        login.findViewById(R.id.sign_in_button).performClick();
        assertTrue(Host.waitFor(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The account form takes her sign-in as its result.
        shadowOf(form).receiveResult(next, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The form finishes with `RESULT_OK` once it receives the login's result.
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The message lists every account on the phone, so a failure shows what was added.
        assertTrue(Arrays.toString(accounts.getAccounts()),
                Arrays.stream(accounts.getAccounts()).anyMatch(a -> a.name.equals("ann@example.com")));
    }

    /** A request to the backend stand-in, as another device would send it: its HTTP status. */
    private static int call(String method, String path, String token, JSONObject body) throws Exception {
        // Always targets the loopback address on `BackendServer.PORT`, with the path and any query
        // taken as given.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + path).openConnection();
        c.setRequestMethod(method);
        // Output is enabled for every method, so a JSON body is written even for DELETE.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // The auth header is only sent when a token is given; creating a user passes null.
        if (token != null) {
            c.setRequestProperty("x-wte-auth", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Only the status is returned; the response body is not read.
        return c.getResponseCode();
    }

    /** The next screen the app starts, once its loaders have run. */
    private Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        // `getNextStartedActivity` removes the intent it returns, so each call yields the next
        // screen in start order, and `Host.waitFor` retries until one appears.
        assertTrue("no screen was started", Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertNotNull(started[0]);
        return started[0];
    }
}
