/*
 * A push message is handed straight to the app's messaging service, and the test checks that
 * exactly one notification results. It then sends that notification's content intent, reads the
 * activity start Robolectric recorded, and checks the link it carries. Last it asks the package
 * manager which activity takes the link and checks how the video link screen reads the link's
 * source.
 */
package com.zennezo.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.zennezo.notification.WteFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * A video push message (type Video with the provider, video and playlist ids): its notification
 * opens the video link screen with the app's link to that video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPushTest {

    @Test
    public void aVideoPushOpensTheVideoLink() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The builder's argument is the recipient; every field goes in as data under the
        // notification key prefix, title and body under its local keys.
        RemoteMessage message = new RemoteMessage.Builder("host@fcm.googleapis.com")
                .addData("com.zennezo.notification.type", "Video")
                .addData("com.zennezo.notification.video_provider", "jwplayer")
                .addData("com.zennezo.notification.video_id", "wk12growth")
                .addData("com.zennezo.notification.video_playlist_id", "pregnancy1")
                .addData("com.zennezo.notification.local.title", "Week 12")
                .addData("com.zennezo.notification.local.body", "How your baby grows")
                .build();

        // setupService creates the service and runs its onCreate; the message is then delivered by
        // calling onMessageReceived directly.
        Robolectric.setupService(WteFirebaseMessagingService.class).onMessageReceived(message);
        // Three seconds of looper time let any work the service posted to the main thread, delayed
        // or not, run before the notifications are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        // Sending the pending intent starts the activity, which Robolectric records on the
        // application.
        shown.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        // The provider, video id and playlist id from the message are all in the link.
        assertEquals("wte-app://app/videos/jwplayer/wk12growth?playlist_id=pregnancy1", started.getDataString());
        // the app's link screen takes it, and forwards it to the video link screen
        ResolveInfo target = context.getPackageManager().resolveActivity(started, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(com.zennezo.ui.WTEDeepLinkingActivity.class.getName(), target.activityInfo.name);
        // parseSource reads the link's data as coming from a video provider.
        assertEquals(DeepVideoActivity.SOURCE_PROVIDER, DeepVideoActivity.parseSource(started.getData()));
    }
}
