/*
 * Creates a member with a username on the local backend through its user API, keeps the auth token
 * from the response, and signs her in on the login screen before each test; the backend stops
 * after each one. The test opens the settings' account row and polls until the last list in the
 * window shows the replies row with a checked switch. It then clicks that switch and polls the
 * server's notification settings until the reply flag is off, while the discussion comment flag
 * stays on. Depth-first helpers find the list and the switch inside a row.
 */
package com.zennezo.notification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import java.util.Base64;

import backend.BackendServer;
import com.zennezo.ui.LoginActivity;
import host.Host;

/**
 * The community notification settings of a signed-in member: the settings' community row lists her reply, comment
 * and bookmark notifications as the server has them (on), and turning replies off is saved on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityNotificationsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The sign-up's auth token: it is sent with each settings request, and its payload gives the
     * user id used in the settings path.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        // The account is created straight on the backend so that the login screen has a user to
        // sign in.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/userapi/user").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("Email", "ann@example.com").put("Password", "secret123")
                    .put("Username", "annmama").toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        token = c.getHeaderField("x-wte-auth");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_text_email)).setText("ann@example.com");
        ((TextView) login.findViewById(R.id.login_text_password)).setText("secret123");
        login.findViewById(R.id.sign_in_button).performClick();
        // The tests open the settings only once the login screen has finished.
        assertTrue(Host.waitForTimed(login::isFinishing));
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void sheTurnsReplyNotificationsOff() throws Exception {
        NotificationPreferencesActivity settings = Robolectric.buildActivity(NotificationPreferencesActivity.class).setup().get();
        settings.findViewById(R.id.item_account).performClick();
        View[] toggle = new View[1];
        // The list may not exist or have rows yet, so the check is polled; the one-element array
        // carries the switch out of the lambda, which can only capture effectively final locals.
        assertTrue("no replies switch", Host.waitForTimed(() -> {
            RecyclerView list = find(settings.getWindow().getDecorView());
            if (list == null) {
                return false;
            }
            // A fixed 800 by 1600 measure and layout make the list create its row views.
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 800, 1600);
            // True only once the switch is found and checked, that is once her server settings
            // (on) have reached the screen.
            return (toggle[0] = replies(list)) != null && ((Checkable) toggle[0]).isChecked();
        }));

        toggle[0].performClick();
        // The user id comes from the token's second dot-separated part, Base64-decoded and read as
        // JSON.
        long wteId = new JSONObject(new String(Base64.getDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8)).getLong("WteId");
        // A missing reply flag counts as still on, so polling goes on until the server holds the
        // flag as false.
        assertTrue("replies are still on on the server", Host.waitForTimed(() -> !serverSettings(wteId).optBoolean("IsOnReplyEnabled", true)));
        // Turning replies off must leave the comment notifications on.
        assertTrue(serverSettings(wteId).getBoolean("IsOnDiscussionCommentEnabled"));
    }

    /** The notification settings that the server holds for her. */
    private JSONObject serverSettings(long wteId) {
        try {
            HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT
                    + "/partner1/user/" + wteId + "/notification-settings").openConnection();
            get.setRequestProperty("x-wte-auth", token);
            return new JSONObject(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("Settings");
        } catch (Exception e) {
            // Checked exceptions become an AssertionError so that the method can run inside the
            // polling lambda, and a failed request fails the test.
            throw new AssertionError(e);
        }
    }

    /** The list that shows the community rows (the last one in the screen's tree). */
    private static RecyclerView find(View v) {
        RecyclerView found = v instanceof RecyclerView ? (RecyclerView) v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView inner = find(((ViewGroup) v).getChildAt(i));
                // A later match replaces an earlier one, so the last list in depth-first order is
                // returned, or null if there is none.
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    /** The switch of the "Replies" row, once it shows. */
    private View replies(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Host.shows(row, app.getString(R.string.reply_notifications_title))) {
                return checkable(row);
            }
        }
        // Null while the row is not yet among the list's child views, so the caller polls again.
        return null;
    }

    private static View checkable(View v) {
        // The view itself is tried first, then its children depth-first; the first Checkable found
        // is returned.
        if (v instanceof Checkable) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = checkable(((ViewGroup) v).getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }
}
