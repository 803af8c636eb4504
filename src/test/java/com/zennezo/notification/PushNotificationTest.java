/*
 * Covers the two ways push messaging reaches the app. The first test signs a user in, hands the
 * messaging service a new token, and runs the community sync, which must store that token on the
 * user's record on the server. The second test delivers a notification message, lets the main
 * looper run for 3 seconds, and checks the one notification posted, its channel, and the activity
 * its tap starts.
 */
package com.zennezo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;
import host.Host;
import host.ShadowFirebaseMessaging;

/**
 * A push message with a notification, delivered to the app's messaging service, is shown once the
 * batch flushes (3 seconds after the last message), and opening it starts the launcher. The device's
 * messaging token, when Play services hands it to the app, reaches the signed-in user's devices on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theDevicesTokenIsRegisteredForTheSignedInUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The backend is started inside this test, and the finally block stops it even when an
        // assertion fails, so the next test can start its own.
        BackendServer backend = BackendServer.start(tmp.getRoot());
        try {
            Host.connect(context);
            Host.playServices(context);
            WeeklyNotificationTest.pregnantUser(35);
            // Setting a username on the stored user is what makes the account a community member
            // for the sync below.
            backend.store.find("users", "Email", "mia@example.com").put("Username", "miamama"); // a community member
            WeeklyNotificationTest.signIn(context);
            WeeklyNotificationTest.startPastConsent();
            // Play services tells the app's messaging service of its token; the community sync sends it.
            Robolectric.setupService(WteFirebaseMessagingService.class).onNewToken(ShadowFirebaseMessaging.token());
            // The token is only handed to the service here, and this sync of the community
            // authority is the step that carries it to the server.
            Host.sync(context, "com.zennezo.provider.community", System.out);

            JSONArray devices = backend.store.find("users", "Email", "mia@example.com").optJSONArray("Devices");
            assertNotNull("no device registered", devices);
            // The first entry in Devices is checked, since a freshly started backend holds no
            // other device for this user.
            assertEquals(ShadowFirebaseMessaging.token(), devices.getJSONObject(0).getString("Token"));
        } finally {
            BackendServer.stopRunning();
        }
    }

    @Test
    public void pushedNotificationIsShownAndOpensTheApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The gcm.n.* data keys carry the title and body the way Firebase delivers a notification
        // message to the service.
        RemoteMessage message = new RemoteMessage.Builder("host@fcm.googleapis.com")
                .addData("gcm.n.e", "1")
                .addData("gcm.n.title", "Week 20")
                .addData("gcm.n.body", "Your baby is the size of a banana")
                .build();

        Robolectric.setupService(WteFirebaseMessagingService.class).onMessageReceived(message);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Exactly one notification means no separate summary was posted for this single message.
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Week 20", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Your baby is the size of a banana", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("ch_0", n.getChannelId());

        // Sending the content intent does what a tap does; idling the looper then lets the
        // activity start be recorded before it is read.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.zennezo.ui.StartupActivity", started.getComponent().getClassName());
    }
}
