/*
 * Drives the community reply notification from start to finish against a backend running in
 * process. Before each test a member is created over the backend's user API and signed in through
 * the real login screen. Each test then hands a CommunityOnReply push to the messaging service,
 * idles the main looper so the notification is posted, and picks out the notification that has an
 * action. Two tests fill that action's remote input the way the system would and check that the
 * text lands in the backend's community_messages store. The third taps the notification and
 * follows the deep link to the discussion screen. The await helper polls both the looper and the
 * host's pending jobs, because posting the reply runs as background work.
 */
package com.zennezo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.qualalia.view.R;
import com.zennezo.ui.LoginActivity;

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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import backend.BackendServer;

/**
 * Reply from a community notification: a push telling a member of a reply in a discussion shows a
 * notification with a Reply action, and the text typed into that action is posted to the discussion, which closes the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityReplyNotificationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer backend;

    @Before
    public void signIn() throws Exception {
        // The backend is started before Host.connect, so the app's connection has a server to
        // reach.
        backend = BackendServer.start(tmp.getRoot());
        host.Host.connect(RuntimeEnvironment.getApplication());
        // The account is created directly over HTTP, so the login screen has a known user and
        // password to sign in with.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/userapi/user").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("Email", "ann@example.com").put("Password", "secret123")
                    .put("UserProfile", new JSONObject().put("DisplayName", "AnnM")).toString().getBytes(StandardCharsets.UTF_8));
        }
        // A non-200 answer means the account does not exist, and the sign-in below could never
        // finish.
        assertEquals(200, c.getResponseCode());
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_text_email)).setText("ann@example.com");
        ((TextView) login.findViewById(R.id.login_text_password)).setText("secret123");
        // The sign-in goes through the real screen, so the app stores its session the same way a
        // person signing in would.
        login.findViewById(R.id.sign_in_button).performClick();
        // The login activity finishes only once sign-in has completed, which makes finishing a
        // reliable signal that the app is signed in.
        await(login::isFinishing);
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void theReplyActionPostsTheTypedText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The reply's Id, here 5002, is the value the posted message must later carry as its
        // ParentId.
        JSONObject payload = new JSONObject()
                .put("Discussion", new JSONObject().put("Id", "5001").put("Uid", "5001")
                        .put("Title", "Welcome to First-Time Parents")
                        .put("Url", "https://community.zennezo.com/forums/first-time-parents/topic/5001"))
                .put("Group", new JSONObject().put("Type", "Group").put("Uid", "first-time-parents").put("Title", "First-Time Parents"))
                .put("Reply", new JSONObject().put("Id", "5002").put("Body", "<p>Hi everyone, due in the spring with our first.</p>")
                        .put("Author", new JSONObject().put("Id", "900002").put("Name", "SunnyMorning"))
                        .put("RootPosition", 1).put("ReplyPosition", 0));
        RemoteMessage message = new RemoteMessage.Builder("host@fcm.googleapis.com")
                .addData("Type", "CommunityOnReply").addData("Payload", payload.toString()).build();
        Robolectric.setupService(WteFirebaseMessagingService.class).onMessageReceived(message);
        // Idling for 3 seconds of looper time lets any posts delayed up to that long run, so the
        // notification is already up when the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        Notification reply = null;
        // Only notifications that carry actions are kept, so a notification without one, such as a
        // group summary, is passed over. The last matching notification wins.
        for (Notification n : shown) {
            if (n.actions != null && n.actions.length > 0) {
                reply = n;
            }
        }
        assertEquals("Welcome to First-Time Parents", String.valueOf(reply.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertTrue(String.valueOf(reply.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("SunnyMorning: "));

        Notification.Action action = reply.actions[0];
        RemoteInput[] inputs = action.getRemoteInputs();
        Bundle typed = new Bundle();
        // The result key has to be the one the action's RemoteInput declares, or the app would
        // find no typed text.
        typed.putCharSequence(inputs[0].getResultKey(), "Congratulations, see you in the spring!");
        Intent fillIn = new Intent();
        // addResultsToIntent puts the typed bundle into the fill-in intent the way the system does
        // when a user replies from the shade.
        RemoteInput.addResultsToIntent(inputs, fillIn, typed);
        // Sending with a fill-in intent merges it into the action's pending intent, which is how
        // the typed text reaches the app.
        action.actionIntent.send(context, 0, fillIn);

        // The loop stops at the first stored message containing the typed text, and passes only if
        // that message is filed under reply 5002.
        await(() -> {
            JSONArray messages = backend.store.list("community_messages");
            for (int i = 0; i < messages.length(); i++) {
                if (messages.optJSONObject(i).optString("MessageText").contains("Congratulations, see you in the spring!")) {
                    return "5002".equals(messages.optJSONObject(i).optString("ParentId"));
                }
            }
            return false;
        });
        // once it is posted, the notification and its group's summary close
        await(() -> shadowOf(manager).getAllNotifications().isEmpty());
    }

    /**
     * Same flow as the test above, but the typed text is a SpannableString, so the app has to
     * accept a CharSequence rather than only a String.
     */
    @Test
    public void aReplyTypedAsStyledTextIsPostedToo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject payload = new JSONObject()
                .put("Discussion", new JSONObject().put("Id", "5001").put("Uid", "5001")
                        .put("Title", "Welcome to First-Time Parents")
                        .put("Url", "https://community.zennezo.com/forums/first-time-parents/topic/5001"))
                .put("Group", new JSONObject().put("Type", "Group").put("Uid", "first-time-parents").put("Title", "First-Time Parents"))
                .put("Reply", new JSONObject().put("Id", "5003").put("Body", "<p>Congratulations! Same here.</p>")
                        .put("Author", new JSONObject().put("Id", "900003").put("Name", "RiverWalk"))
                        .put("RootPosition", 1).put("ReplyPosition", 0));
        Robolectric.setupService(WteFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("host@fcm.googleapis.com")
                .addData("Type", "CommunityOnReply").addData("Payload", payload.toString()).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Notification reply = null;
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (n.actions != null && n.actions.length > 0) {
                reply = n;
            }
        }
        // a keyboard hands the typed words back as styled text (a Spanned), not as a plain String
        RemoteInput[] inputs = reply.actions[0].getRemoteInputs();
        Bundle typed = new Bundle();
        typed.putCharSequence(inputs[0].getResultKey(), new android.text.SpannableString("Hello back from week 21!"));
        Intent fillIn = new Intent();
        RemoteInput.addResultsToIntent(inputs, fillIn, typed);
        reply.actions[0].actionIntent.send(context, 0, fillIn);

        // A match anywhere in the serialized list is enough here, since only the text's arrival is
        // being checked.
        await(() -> backend.store.list("community_messages").toString().contains("Hello back from week 21!"));
    }

    @Test
    public void tappingTheNotificationOpensTheDiscussionOfTheReply() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject payload = new JSONObject()
                .put("Discussion", new JSONObject().put("Id", "5004").put("Uid", "5004")
                        .put("Title", "What did you pack in your hospital bag?")
                        .put("Url", "https://community.zennezo.com/forums/first-time-parents/topic/5004"))
                .put("Group", new JSONObject().put("Type", "Group").put("Uid", "first-time-parents").put("Title", "First-Time Parents"))
                .put("Reply", new JSONObject().put("Id", "5005").put("Body", "<p>Comfortable clothes, snacks and a long phone charger.</p>")
                        .put("Author", new JSONObject().put("Id", "900002").put("Name", "SunnyMorning"))
                        .put("RootPosition", 0).put("ReplyPosition", -1));
        Robolectric.setupService(WteFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("host@fcm.googleapis.com")
                .addData("Type", "CommunityOnReply").addData("Payload", payload.toString()).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Notification reply = null;
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (n.actions != null && n.actions.length > 0) {
                reply = n;
            }
        }
        // Sending the content intent does what a tap does; idling the looper then lets the start
        // of the activity be recorded.
        reply.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        // The link's screen resolves the address (with the app's own positions) to the discussion.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The link is resolved through the package manager, which checks that the app's manifest
        // routes it to the deep-link screen, rather than trusting a component set directly on the
        // intent.
        assertEquals(com.zennezo.ui.DeepCommunityActivity.class.getName(), context.getPackageManager()
                .resolveActivity(link, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // The link's data is kept and only an explicit class is added, so the activity reads the
        // same address a tap would deliver.
        Activity deep = Robolectric.buildActivity(com.zennezo.ui.DeepCommunityActivity.class,
                new Intent(link).setClass(context, com.zennezo.ui.DeepCommunityActivity.class)).setup().get();
        // The array lets the lambda below store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(deep).getNextStartedActivity()) != null);
        Activity discussion = Robolectric.buildActivity(com.zennezo.ui.CommunityActivity.class, started[0]).setup().get();
        await(() -> host.Host.shows(discussion.getWindow().getDecorView(), "Comfortable clothes, snacks and a long phone charger."));
    }

    /**
     * Checks the condition once before waiting, then runs up to 200 rounds of idling the looper,
     * running the host's pending jobs and sleeping 50 ms, which is about 10 seconds, before
     * failing with "timed out".
     */
    private static void await(java.util.function.BooleanSupplier done) throws Exception {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 200 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            host.Host.runJobs(RuntimeEnvironment.getApplication(), System.out);
            Thread.sleep(50);
            ok = done.getAsBoolean();
        }
        assertTrue("timed out", ok);
    }
}
