/*
 * Covers two ways into sign-in from outside the app's own screens. Before each test the backend is
 * started, the app connected, and one account registered over HTTP. The first test asks
 * `AccountManager` to add an account of type "com.zennezo" and follows the returned intent to the
 * splash, then the intro screen, then login. It feeds login's result to the intro and expects the
 * account to be handed back and added. The second test adds an account with no token and asks for
 * its "wte_auth_t" token from a caller activity. It goes through the token extractor and settings
 * login, then expects the future to yield a token that is also cached.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;
import host.Host;

/**
 * The phone's Accounts settings add the app's account: the authenticator answers with its splash, which opens the
 * intro screen; its sign-in link signs her in, and the intro hands her account back. Another app that asks for
 * the token of an account that has none gets the token extractor, which signs her in the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInFromPhoneAccountsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        // Registers the account that both tests sign in with; setup fails unless the server
        // answers exactly 200.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/userapi/user").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("Email", "ann@example.com").put("Password", "secret123").toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    @After
    public void stopBackend() {
        // Stops the backend after each test so the next test's setup starts its own.
        BackendServer.stopRunning();
    }

    @Test
    public void sheSignsInFromThePhonesAddAccount() throws Exception {
        // With no activity passed, `AccountManager` returns the authenticator's intent in the
        // result bundle under `KEY_INTENT` instead of launching it.
        Intent splash = AccountManager.get(app).addAccount("com.zennezo", null, null, null, null, null, null)
                .getResult().getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AnimationStubActivity.class.getName(), splash.getComponent().getClassName());
        // The splash carries the next screen's intent nested under the same key.
        Intent next = splash.getParcelableExtra(AccountManager.KEY_INTENT); // opened when the animation ends (StartupRoutingTest)
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();

        intro.findViewById(R.id.login).performClick();
        Intent signIn = nextStarted();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        ((TextView) login.findViewById(R.id.login_text_email)).setText("ann@example.com");
        ((TextView) login.findViewById(R.id.login_text_password)).setText("secret123");
        login.findViewById(R.id.sign_in_button).performClick();
        // Login finishing is the sign that the server accepted the password.
        assertTrue(Host.waitForTimed(login::isFinishing));

        // Delivers login's result to the intro as the answer to the `signIn` intent it started.
        shadowOf(intro).receiveResult(signIn, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        assertEquals("ann@example.com", shadowOf(intro).getResultIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        // Exactly one account of the app's type proves the sign-in added it once.
        assertEquals(1, AccountManager.get(app).getAccountsByType("com.zennezo").length);
    }

    @Test
    public void anotherAppGetsHerTokenAfterSheSignsIn() throws Exception {
        Account account = new Account("ann@example.com", "com.zennezo");
        // Added with no password and no token, so the token request below cannot be answered from
        // the cache.
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // With a caller activity, `AccountManager` launches the authenticator's intent itself; the
        // test picks it up from the started-activity queue.
        AccountManagerFuture<Bundle> asked = AccountManager.get(app).getAuthToken(account, "wte_auth_t", null, caller, null, null);

        Intent extractor = nextStarted();
        assertEquals(TokenExtractorActivity.class.getName(), extractor.getComponent().getClassName());
        // Building the extractor starts the settings login screen, which `nextStarted` takes next.
        TokenExtractorActivity tokens = Robolectric.buildActivity(TokenExtractorActivity.class, extractor).setup().get();
        Intent signIn = nextStarted();
        assertEquals(SettingsLoginActivity.class.getName(), signIn.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(SettingsLoginActivity.class, signIn).setup().get();
        // The login screen is prefilled with the requested account's name, so only the password is
        // typed.
        assertEquals("ann@example.com", ((TextView) login.findViewById(R.id.login_text_email)).getText().toString());
        ((TextView) login.findViewById(R.id.login_text_password)).setText("secret123");
        login.findViewById(R.id.sign_in_button).performClick();
        assertTrue(Host.waitForTimed(login::isFinishing));

        // Handing the login result to the extractor is what completes the pending `getAuthToken`
        // request.
        shadowOf(tokens).receiveResult(signIn, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The future is polled until done, so `getResult` below does not block.
        assertTrue(Host.waitForTimed(asked::isDone));
        String token = asked.getResult().getString(AccountManager.KEY_AUTHTOKEN);
        assertTrue(token != null && !token.isEmpty());
        // The returned token must equal the one `AccountManager` cached for the account.
        assertEquals(token, AccountManager.get(app).peekAuthToken(account, "wte_auth_t"));
    }

    private Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        // Waits, within `Host.waitForTimed`'s limit, until a started screen is queued; the
        // assertion fails if none arrives.
        assertTrue("no screen was started", Host.waitForTimed(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        return started[0];
    }
}
