/*
 * Robolectric test of the account sync, run against a local backend server. The setup creates a
 * user over HTTP, keeping the auth token from the reply's header and the user id from its JSON
 * body. It then signs the same user in through the LoginActivity form and waits for that screen to
 * finish. The test first checks that the profile has no due date. It then adds a pregnancy and a
 * child on the server directly, through post with the token, runs the sync and checks that the
 * profile now has that due date.
 */
package com.zennezo.content;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.qualalia.view.R;
import com.zennezo.ui.LoginActivity;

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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.account.AccountUtil;
import backend.BackendServer;
import host.Host;

/**
 * The account sync of a signed-in user (WTESyncAdapter through WTESyncService) brings in a pregnancy
 * that was added to the account elsewhere: the profile then has its due date.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSyncTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private String token;
    private String userId;

    @Before
    public void signedInUser() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(context);
        // This first post runs while token is still null, so it goes without an auth header.
        HttpURLConnection c = post("/userapi/user", new JSONObject().put("Email", "mia@example.com").put("Password", "secret123"));
        assertEquals(200, c.getResponseCode());
        // The header taken here is sent by post on every later request.
        token = c.getHeaderField("x-wte-auth");
        userId = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("UserId");

        ActivityController<LoginActivity> signIn = Robolectric.buildActivity(LoginActivity.class).setup();
        ((TextView) signIn.get().findViewById(R.id.login_text_email)).setText("mia@example.com");
        ((TextView) signIn.get().findViewById(R.id.login_text_password)).setText("secret123");
        signIn.get().findViewById(R.id.sign_in_button).performClick();
        // The sign-in screen finishes only once the sign-in has gone through, so the test waits
        // for that.
        Host.waitFor(signIn.get()::isFinishing);
        // Takes the sign-in screen through the rest of its lifecycle, so it is not left resumed
        // during the test.
        signIn.pause().stop().destroy();
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void syncBringsInAPregnancyAddedElsewhere() throws Exception {
        // Long.MIN_VALUE is what the profile reports while it has no due date.
        assertEquals(Long.MIN_VALUE, AccountUtil.getProfile(context).getDueDate());
        // Twenty weeks in milliseconds is 20*7*24*3600*1000 = 12,096,000,000, above the int range;
        // the L suffix keeps the product in long arithmetic so it cannot overflow.
        long due = System.currentTimeMillis() + 20L * 7 * 24 * 3600 * 1000;
        HttpURLConnection p = post("/userapi/user/" + userId + "/pregnancy", new JSONObject().put("ExpectedDueDate", due));
        // Pregnancies in the reply is an object keyed by pregnancy id; the first key is taken as
        // the new pregnancy's id.
        String pregnancy = new JSONObject(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("Pregnancies").keys().next();
        assertEquals(200, post("/userapi/user/" + userId + "/pregnancy/" + pregnancy + "/child",
                new JSONObject().put("Name", "Bean")).getResponseCode());

        // The sync's result is not checked here; only its effect on the profile is.
        Host.sync(context, "com.zennezo.provider", System.out);

        // The due date must come back as exactly the milliseconds that were posted.
        assertEquals(due, AccountUtil.getProfile(context).getDueDate());
    }

    private HttpURLConnection post(String path, JSONObject body) throws Exception {
        // Requests go over loopback to the test server's fixed port.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + path).openConnection();
        c.setRequestMethod("POST");
        // setDoOutput allows the body stream below; the body is written and closed before return,
        // and the caller's read of the code or stream completes the exchange.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("x-wte-auth", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }
}
