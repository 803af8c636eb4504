/*
 * Creates the low-importance "NotificationBarController" notification channel as soon as this
 * helper is constructed, using the factory to build it and the NotificationManager to register it.
 * Badges are off and lockscreen visibility is public. MediaNotificationController posts to this
 * channel id through getNotificationBuilder, so the two strings must stay equal.
 */
package media;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.jwplayer.api.background.BGAFactory;

public final class ChannelHelper {

	public final NotificationManager notificationManager;
    public final NotificationChannel channel;
    public final BGAFactory factory;

    public ChannelHelper(NotificationManager notificationManager,
                  BGAFactory factory) {

    	this.notificationManager = notificationManager;
        this.factory = factory;

        channel = factory.getNotificationChannel(
				"NotificationBarController",
				"Player Notification",
				NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("Control playback of the media player");
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // Registering a channel id that already exists does not create a second channel, so
        // building this helper more than once is harmless.
        notificationManager.createNotificationChannel(channel);
    }
}
