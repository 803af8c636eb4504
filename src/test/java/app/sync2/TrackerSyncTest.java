/*
 * Tests the app's feeding tracker sync and account sync under Robolectric against a local backend.
 * Before each test, a parent, her pregnancy and her born child are created over HTTP, keeping the
 * auth header value and child id, and the same parent then signs in through the login screen. The
 * first test logs a bottle through a tracker deep link and syncs so it reaches the server. It then
 * posts a delete event for that session as a second device would and syncs again, expecting no
 * bottle left on the phone. `send` attaches the token once it is set, and `read` parses a response
 * body as JSON.
 */
package app.sync2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;
import com.zennezo.ui.LoginActivity;
import com.zennezo.ui.feeding.DeepTrackerActivity;
import com.zennezo.ui.feeding.TrackerActivity;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.consent.util.IntentActions;
import backend.BackendServer;
import host.Host;

/**
 * The tracker sync (TrackerSyncAdapter through TrackerSyncService) of a signed-in parent: a bottle
 * logged on the phone goes up to the server, and when another device deletes it there, the next
 * sync takes it off the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerSyncTest {
    /**
     * A new folder for each test, handed to the backend so no server data carries over between
     * tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Null until the sign-up response arrives; `send` adds the header only once it is set, so the
     * first POST goes without it.
     */
    private String token;
    private String childId;

    @Before
    public void signedInParent() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(context);
        // One response gives both the auth header and the new `UserId`.
        HttpURLConnection c = send("POST", "/userapi/user", new JSONObject().put("Email", "ben@example.com")
                .put("Password", "secret123").put("Username", "ben")
                .put("Consents", new JSONArray().put(new JSONObject().put("ConsentTypes",
                        new JSONArray().put("terms_of_use").put("privacy_policy")))));
        assertEquals(200, c.getResponseCode());
        token = c.getHeaderField("x-wte-auth");
        String userId = read(c).getString("UserId");
        // The `L` keeps the product in long arithmetic: 60 days is 5,184,000,000 ms, which is
        // above the int maximum of 2,147,483,647.
        long born = System.currentTimeMillis() - 60L * 24 * 3600 * 1000;
        // The new pregnancy's id is taken as the first key of the returned `Pregnancies` object.
        String pregnancy = read(send("POST", "/userapi/user/" + userId + "/pregnancy", new JSONObject()
                .put("ActualBirthDate", born).put("SelfReportedBirth", true)))
                .getJSONObject("Pregnancies").keys().next();
        // The child's id is read from under that pregnancy id in the response.
        JSONObject children = read(send("POST", "/userapi/user/" + userId + "/pregnancy/" + pregnancy + "/child",
                new JSONObject().put("Name", "Ada").put("ActualBirthDate", born).put("SelfReportedBirth", true)))
                .getJSONObject("Pregnancies").getJSONObject(pregnancy).getJSONObject("Children");
        childId = children.keys().next();

        ActivityController<LoginActivity> signIn = Robolectric.buildActivity(LoginActivity.class).setup();
        ((TextView) signIn.get().findViewById(R.id.login_text_email)).setText("ben@example.com");
        ((TextView) signIn.get().findViewById(R.id.login_text_password)).setText("secret123");
        signIn.get().findViewById(R.id.sign_in_button).performClick();
        // Sign-in is complete once the login activity is finishing; the controller then ends its
        // lifecycle.
        Host.waitFor(signIn.get()::isFinishing);
        signIn.pause().stop().destroy();
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void aBottleGoesUpAndADeleteFromAnotherDeviceComesDown() throws Exception {
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/bottlefeeding"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        // The deep link activity starts the tracker screen, and the intent it recorded builds that
        // screen.
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        Host.idle(100);
        screen.findViewById(R.id.feeding_bottle_amount).performClick();
        Host.idle(100);
        Dialog volume = ShadowDialog.getLatestDialog();
        ((TextView) volume.findViewById(R.id.input)).setText("4");
        volume.findViewById(R.id.duration_set).performClick();
        screen.findViewById(R.id.button_save).performClick();
        // The save reaches the local provider asynchronously, so the test waits for exactly one
        // bottle row.
        assertTrue(Host.waitFor(() -> bottles() == 1));

        // The sync of the feeding authority pushes the local bottle to the server.
        Host.sync(context, "com.zennezo.provider.feeding", System.out);
        JSONArray sessions = read(send("GET", "/tracker/tracker/v2/sync?child_id=" + childId, null)).getJSONArray("sessions");
        assertEquals(1, sessions.length());
        JSONObject bottle = sessions.getJSONObject(0);
        assertEquals("bottlefeeding", bottle.getString("session_type"));

        // The delete event refers to the uploaded session by its guid; its own guid adds
        // "-deleted" to that guid.
        String guid = bottle.getString("session_guid");
        assertEquals(200, send("POST", "/tracker/tracker/sync", new JSONObject().put("sessions", new JSONArray())
                .put("events", new JSONArray().put(new JSONObject().put("event_guid", guid + "-deleted")
                        .put("session_guid", guid).put("event_type", "BottlefeedEntryDelete")
                        .put("event_ts", System.currentTimeMillis())))).getResponseCode());
        // The second sync must bring the server-side delete down and remove the local row.
        Host.sync(context, "com.zennezo.provider.feeding", System.out);
        assertEquals(0, bottles());
    }

    /** Her journal's weights after the account sync, which brings her baby as the server keeps it (born, no due date sent). */
    @Test
    public void theWeightLinkOpensTheJournalAfterTheAccountSync() throws Exception {
        // The account authority is synced before the tracker opens, so the journal sees the child
        // as the server keeps it.
        Host.sync(context, "com.zennezo.provider", System.out);
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/history/filter?type=weight"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        Host.idle(2000);
        RecyclerView list = screen.findViewById(android.R.id.list);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    /**
     * Counts the provider rows whose `activity_type` is 2, the value this test counts as bottles.
     */
    private int bottles() {
        try (Cursor c = context.getContentResolver().query(FeedingActivityContract.contentUri,
                new String[]{"activity_type"}, "activity_type=2", null, null)) {
            return c.getCount();
        }
    }

    private HttpURLConnection send(String method, String path, JSONObject body) throws Exception {
        // Connects to the backend on its fixed local port; no request goes out until the response
        // or the body stream is used.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("x-wte-auth", token);
        }
        if (body != null) {
            // `setDoOutput(true)` must come before `getOutputStream`, or writing the body fails.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // The caller triggers the exchange through `getResponseCode` or `read`.
        return c;
    }

    private static JSONObject read(HttpURLConnection c) throws Exception {
        // Reads the whole body as UTF-8 and parses it as one JSON object; `getInputStream` throws
        // on an error status, failing the test.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
