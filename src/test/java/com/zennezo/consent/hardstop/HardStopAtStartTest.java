/*
 * Creates an account straight through the local backend's user API, signs in through
 * LoginActivity, then starts StartupActivity and follows the consent activity it launches for a
 * result. The test hands HardStopConsentActivity's result back to StartupActivity by hand with
 * receiveResult, then checks that the start moves on to MainActivity.
 */
package com.zennezo.consent.hardstop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.qualalia.view.R;
import com.zennezo.ui.LoginActivity;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.StartupActivity;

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

import backend.BackendServer;
import host.Host;

/**
 * A signed-in user whose consents the server does not hold is stopped at the start by the hard-stop
 * consent screen; accepting there saves the consents and the start goes on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HardStopAtStartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void userWithoutConsents() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(context);
        // The account is posted as JSON with an email and password that the sign-in below reuses.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/userapi/user").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Closing the stream completes the request body before the response is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("Email", "ann@example.com").put("Password", "secret123").toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and blocks for the answer. The test goes on only once
        // the account exists.
        assertEquals(200, c.getResponseCode());
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void theStartStopsAtTheConsentScreenUntilTheUserAccepts() throws Exception {
        ActivityController<LoginActivity> signIn = Robolectric.buildActivity(LoginActivity.class).setup();
        ((TextView) signIn.get().findViewById(R.id.login_text_email)).setText("ann@example.com");
        ((TextView) signIn.get().findViewById(R.id.login_text_password)).setText("secret123");
        signIn.get().findViewById(R.id.sign_in_button).performClick();
        // At most 100 rounds of idle(50), about 5 seconds. If sign-in never finishes, the loop
        // just ends and the later assertions fail.
        for (int i = 0; i < 100 && !signIn.get().isFinishing(); i++) {
            idle(50);
        }
        // Tears down the sign-in activity before the start begins, so it cannot start anything the
        // start is checked for.
        signIn.pause().stop().destroy();

        StartupActivity start = Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle(500);
        // The start must have asked for a result, and the screen it asked must be the consent
        // screen.
        Intent consent = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(HardStopConsentActivity.class.getName(), consent.getComponent().getClassName());

        HardStopConsentActivity hardStop = Robolectric.buildActivity(HardStopConsentActivity.class, consent).setup().get();
        // Waits until the consent checkboxes are filled in, so the accept button acts on loaded
        // consents.
        for (int i = 0; i < 100 && ((android.view.ViewGroup) hardStop.findViewById(R.id.consent_checkboxes)).getChildCount() == 0; i++) {
            idle(50);
        }
        hardStop.findViewById(R.id.hard_stop_primary_button).performClick();
        for (int i = 0; i < 100 && !hardStop.isFinishing(); i++) {
            idle(50);
        }
        assertTrue("the consent screen stays", hardStop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(hardStop).getResultCode());

        // Passes the consent screen's result code and intent back, matched to the start's request
        // through the consent intent.
        shadowOf(start).receiveResult(consent, shadowOf(hardStop).getResultCode(), shadowOf(hardStop).getResultIntent());
        Intent main = shadowOf(start).getNextStartedActivity();
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    /**
     * Each 50 ms step runs the main looper's due tasks without moving its clock and sleeps 50 ms
     * of real time. idle(500) makes 10 rounds.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
