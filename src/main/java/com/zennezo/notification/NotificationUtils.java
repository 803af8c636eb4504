package com.zennezo.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.zennezo.ZenneZoConfig;
import com.zennezo.commons.utils.CompatibilityUtils;
import com.zennezo.notification.intent.IntentProviderFactory;
import com.zennezo.tracking.TrackingConfig2;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Provides utility methods and constants which are common across notifications implementations.
 */
@TargetApi(Build.VERSION_CODES.O)
public class NotificationUtils {

	/**
	 * Class provides primitive API to manipulate with notifications' groups.<br><br>
	 *
	 * Counts notifications per group, so the group summary can be cancelled
	 * as soon as all notifications from the group are cancelled.
	 */
	public interface GroupCounterStrategy {

		/**
		 * Increments counter associated with the given key.
		 *
		 * @return total count of notifications for the given group.
		 */
		int incrementCount(@NonNull String groupKey);

		/**
		 * Decrements counter associated with the given key.
		 *
		 * @return total count of notifications for the given group.
		 *                      In case if given key is not exists then method returns 0.
		 */
		int decrementCount(@NonNull String groupKey);

		/**
		 * Obtains counter associated with the given key.
		 *
		 * @return total count of notifications for the given group.
		 *                      In case if given key is not exists then method returns 0.
		 */
		int getCount(@NonNull String groupKey);

	}

	/**
	 * Used before Nougat. Every count is 0, so each cancel also removes the summary and every
	 * summary alerts.
	 */
	public static class NoOpGroupCounter implements GroupCounterStrategy {

		public NoOpGroupCounter() {
		}

		@Override
		public int incrementCount(@NonNull String groupKey) {
			return 0;
		}

		@Override
		public int decrementCount(@NonNull String groupKey) {
			return 0;
		}

		@Override
		public int getCount(@NonNull String groupKey) {
			return 0;
		}

	}

	/**
	 * Per-group counts kept in a static in-memory map, so they are lost with the process and every
	 * group then counts 0.
	 */
	public static class GroupCounter implements GroupCounterStrategy {

		/**
		 * Guards groupCounts, a plain HashMap; every access to the map must hold it.
		 */
		public static final Object lock = new Object();

		public static final Map<String, AtomicInteger> groupCounts = new HashMap<>();

		/**
		 * The caller must hold lock. A zero counter is created on first use.
		 */
		@NonNull
		public static AtomicInteger getOrCreateCounter(@NonNull String groupKey) {
			AtomicInteger count = groupCounts.get(groupKey);
			if (count == null) {
				count = new AtomicInteger(0);
				groupCounts.put(groupKey, count);
			}
			return count;
		}

		/**
		 * Increments counter.
		 *
		 * @return total count of notifications for the given group.
		 */
		@Override
		public int incrementCount(@NonNull String groupKey) {
			synchronized (lock) {
				return getOrCreateCounter(groupKey).incrementAndGet();
			}
		}

		/**
		 * Decrements counter.
		 *
		 * @return total count of notifications for the given group.
		 *                      In case if given key is not exists then method returns 0.
		 */
		@Override
		public int decrementCount(@NonNull String groupKey) {
			synchronized (lock) {
				int result = 0;
				AtomicInteger count = groupCounts.get(groupKey);
				if (count != null) {
					result = count.decrementAndGet();
					// Entries are removed at zero so the map does not keep one per topic. The
					// result never goes below 0, and an unknown key returns 0 without creating an
					// entry.
					if (result <= 0) {
						groupCounts.remove(groupKey);
						result = 0;
					}
				}
				return result;
			}
		}

		/**
		 * Obtains counter for the given key.
		 *
		 * @return total count of notifications for the given group.
		 *                      In case if given key is not exists then method returns 0.
		 */
		@Override
		public int getCount(@NonNull String groupKey) {
			synchronized (lock) {
				AtomicInteger count = groupCounts.get(groupKey);
				return count != null ? count.get() : 0;
			}
		}

	}

	/**
	 * Snapshot of the user-adjustable settings, copied onto a re-created channel.
	 */
	public static class ChannelSettings {
		public int importance;
		public boolean vibrationEnabled;
		public boolean lightsEnabled;
	}

	public static final boolean hasNougat = CompatibilityUtils.HAS_NOUGAT;

	/**
	 * Counts are kept only from Nougat on; earlier versions get the no-op counter.
	 */
	public static final GroupCounterStrategy groupCounter = hasNougat ? new GroupCounter() : new NoOpGroupCounter();

	/**
	 * The system persists channels by id, so changing an id creates a new channel instead of
	 * updating the existing one.
	 */
	public static final String NOTIFICATION_CHANNEL_ID_DEFAULT = "ch_0";
	public static final String NOTIFICATION_CHANNEL_ID_COMMUNITY = "ch_1";
	/**
	 * Id of the group summary notification.
	 */
	public static final int SUMMARY_NOTIFICATION_ID = 0;

	/**
	 * Increments 'message' group counter.
	 *
	 * @return total count of messages for the given group.
	 */
	public static int incrementGroupCount(@NonNull String groupKey) {
		return groupCounter.incrementCount(groupKey);
	}

	/**
	 * Decrements 'message' group counter.
	 *
	 * @return total count of messages for the given group.
	 *                      In case if given key is not stored then method returns 0.
	 */
	public static int decrementGroupCount(@NonNull String groupKey) {
		return groupCounter.decrementCount(groupKey);
	}

	/**
	 * Obtains notifications count for the given group.
	 *
	 * @param groupKey key of group.
	 * @return int representing total notifications using the provided key or 0 if there is no such key.
	 */
	public static int getGroupNotificationsCount(@NonNull String groupKey) {
		return groupCounter.getCount(groupKey);
	}

	/**
	 * Values are stored as decimal strings and read back by getRootPosition and getChildPosition.
	 */
	public static Uri appendPositionParams(Uri uri, int rootPos, int childPos) {
		/*
		 * Saves the root and child positions in query params.
		 */
		return uri.buildUpon()
				.appendQueryParameter("wteInternalRootPos", String.valueOf(rootPos))
				.appendQueryParameter("wteInternalChildPos", String.valueOf(childPos))
				.build();
	}

	public static int getRootPosition(@Nullable String url) {
		return getQueryIntParam(url, "wteInternalRootPos");
	}

	public static int getChildPosition(@Nullable String url) {
		return getQueryIntParam(url, "wteInternalChildPos");
	}

	/**
	 * Reads required query parameter as an int.
	 *
	 * @param url request URL as String.
	 * @param paramName name of essential parameter.
	 *
	 * @return int represents value of query param. If url is null or empty
	 * then method returns -1. In case if url does not contains provided param or
	 * supplied param is non numeric than method also returns -1.
	 */
	public static int getQueryIntParam(@Nullable String url, @NonNull String paramName) {
		if (!TextUtils.isEmpty(url)) {
			String value = Uri.parse(url).getQueryParameter(paramName);
			if (!TextUtils.isEmpty(value)) {
				try {
					return Integer.parseInt(value);
				} catch (NumberFormatException nfe) {
					Log.e("CommunityReplyToUserNotification", "Cannot read query param " + paramName, nfe);
				}
			}
		}
		return -1;
	}

	/**
	 * Cancels a notification using the group, tag and id stored in the given intent.
	 *
	 * @see #putNotificationExtras(Intent, String, String, int)
	 */
	public static void cancel(@NonNull Context context, @NonNull Intent intent) {
		// A missing id extra falls back to 0, the same value as SUMMARY_NOTIFICATION_ID.
		cancel(context, intent.getStringExtra(ZenneZoConfig.Intent.EXTRA_NOTIFICATION_GROUP),
				intent.getStringExtra(ZenneZoConfig.Intent.EXTRA_NOTIFICATION_TAG),
				intent.getIntExtra(ZenneZoConfig.Intent.EXTRA_NOTIFICATION_ID, 0));
	}

	/**
	 * Cancels a notification and, when its group becomes empty, the group summary.
	 *
	 * @param groupKey notification's group.
	 * @param tag the tag of the notification
	 * @param id the ID of the notification
	 */
	public static void cancel(@NonNull Context context,
			@Nullable String groupKey, @Nullable String tag, int id) {
		// Cancels the notification first and removes the summary only when the group count drops
		// to 0. A null or empty group key cancels just this notification and leaves all counts
		// unchanged.
		NotificationManagerCompat nm = NotificationManagerCompat.from(context);
		nm.cancel(tag, id);
		if (!TextUtils.isEmpty(groupKey)) {
			int totalCount = decrementGroupCount(groupKey);
			if (totalCount <= 0) {
				nm.cancel(groupKey, SUMMARY_NOTIFICATION_ID);
			}
		}
	}

	/**
	 * Stores notification group, tag and id as an extras in provided Intent.
	 *
	 * @param intent the Intent which used to build a PendingIntent
	 * @param groupKey the group of the notification
	 * @param tag the tag of the notification
	 * @param id the ID of the notification
	 */
	public static void putNotificationExtras(@NonNull Intent intent,
			@Nullable String groupKey, @Nullable String tag, int id) {
		// These keys are read back by cancel(Context, Intent).
		intent.putExtra(ZenneZoConfig.Intent.EXTRA_NOTIFICATION_GROUP, groupKey);
		intent.putExtra(ZenneZoConfig.Intent.EXTRA_NOTIFICATION_TAG, tag);
		intent.putExtra(ZenneZoConfig.Intent.EXTRA_NOTIFICATION_ID, id);
	}

	/**
	 * Stores notification tag and id as an extras in provided Intent.
	 *
	 * @param intent the Intent which used to build a PendingIntent
	 * @param tag the tag of the notification
	 * @param id the ID of the notification
	 */
	public static void putNotificationTagAndId(@NonNull Intent intent, @Nullable String tag, int id) {
		putNotificationExtras(intent, null, tag, id);
	}

	/**
	 * Sends summary notification using provided group key as an identifier.
	 *
	 * @param groupKey summary group key.
	 * @param notification the summary notification to be shown
	 */
	public static void notifySummary(@NonNull Context context,
			@Nullable String groupKey, @NonNull Notification notification) {
		// The group key serves as the tag while null is passed as the group, so the summary itself
		// is never counted.
		notifyInGroup(context, null, groupKey, SUMMARY_NOTIFICATION_ID, notification);
	}

	/**
	 * Sends notification using provided id, group key and notification.
	 *
	 * @param tag an identifier for a notification or <code>null</code>
	 * @param id the ID of the notification
	 * @param notification the notification to be shown
	 */
	public static void notifyInGroup(@NonNull Context context, @Nullable String groupKey,
			@Nullable String tag, int id, @NonNull Notification notification) {
		// Counted before posting. Each call adds one, reposts of the same tag and id included.
		if (!TextUtils.isEmpty(groupKey)) {
			incrementGroupCount(groupKey);
		}
		NotificationManagerCompat nm = NotificationManagerCompat.from(context);
		nm.notify(tag, id, notification);
	}

	@Nullable
	public static Intent createTargetIntent(@NonNull Context context,
			@Nullable Bundle data, boolean notificationCancel) {
		return IntentProviderFactory
				.getIntentProvider(context, data, notificationCancel).createIntent();
	}

	/**
	 * Returns true only when a target activity was resolved and started. For a push message with
	 * no resolvable target, only the generic referrer is recorded.
	 */
	public static boolean handleNotificationTargetUrl(@NonNull Context context,
			@Nullable Intent intent) {
		boolean res = false;
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				Intent callback = createTargetIntent(context, extras, false);
				if (callback != null
						&& callback.resolveActivity(context.getPackageManager()) != null) {
					res = true;
					context.startActivity(callback);
				} else if (isRemoteNotification(extras)) {
					// Use the generic referrer for remote notifications
					TrackingManager2 tm =
							TrackingManager2.getInstance(context);

					tm.setDeepLinkingReferrer(TrackingConfig2.Value.REFERRER_NOTIFICATION_REMOTE_OTHER);
				}
			}
		}
		return res;
	}

	/**
	 * Locally built notification intents set EXTRA_REFERRER, so a non-empty bundle without it but
	 * with google.message_id is treated as a push message.
	 */
	public static boolean isRemoteNotification(@NonNull Bundle bundle) {
		return bundle.size() > 0 &&
				TextUtils.isEmpty(bundle.getString(ZenneZoConfig.Intent.EXTRA_REFERRER)) &&
				bundle.containsKey("google.message_id");
	}

	/**
	 * Does nothing before Oreo. Each channel is rebuilt from its current settings, so re-creating
	 * it keeps what the user chose and only the name and description are updated.
	 */
	public static void createChannels(Context context) {
		if (!CompatibilityUtils.HAS_OREO) {
			return;
		}
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		List<NotificationChannel> channels = new ArrayList<>();

		createDefaultChannel(context, notificationManager, channels);
		createCommunityChannel(context, notificationManager, channels);

		notificationManager.createNotificationChannels(channels);
	}

	/**
	 * Always false before Oreo, where channels do not exist.
	 */
	public static boolean hasChannel(@NonNull Context context, @NonNull String channelId) {
		return CompatibilityUtils.HAS_OREO && NotificationManagerCompat.from(context).getNotificationChannel(channelId) != null;
	}

	public static void createDefaultChannel(Context context, NotificationManagerCompat notificationManager, List<NotificationChannel> channels) {
		String channelId = NotificationUtils.NOTIFICATION_CHANNEL_ID_DEFAULT;
		String channelName = context.getString(R.string.notification_channel_default_name);
		String channelDescription = context.getString(R.string.notification_channel_default_desc);

		// Settings of an existing channel are reused; otherwise the initial ones come from the
		// stored pwknot_status preference.
		ChannelSettings settings = getChannelSettingsWithDefaults(notificationManager.getNotificationChannel(channelId), context);
		NotificationChannel channel = new NotificationChannel(channelId, channelName, settings.importance);
		channel.setDescription(channelDescription);
		channel.enableVibration(settings.vibrationEnabled);
		channel.enableLights(settings.lightsEnabled);
		channel.setLightColor(UIUtils.getColor(context, R.color.color_primary));

		channels.add(channel);
	}

	public static void createCommunityChannel(Context context, NotificationManagerCompat notificationManager, List<NotificationChannel> channels) {
		String channelId = NotificationUtils.NOTIFICATION_CHANNEL_ID_COMMUNITY;

		String channelName = context.getString(R.string.notification_channel_community_name);
		String channelDescription = context.getString(R.string.notification_channel_community_desc);

		ChannelSettings settings = getChannelSettings(notificationManager.getNotificationChannel(channelId));
		NotificationChannel channel = new NotificationChannel(channelId, channelName, settings.importance);
		channel.setDescription(channelDescription);
		channel.enableVibration(settings.vibrationEnabled);
		channel.enableLights(settings.lightsEnabled);
		channel.setLightColor(UIUtils.getColor(context, R.color.text_color_tertiary3));

		channels.add(channel);
	}

	/**
	 * Defaults for a channel that does not exist yet: default importance with vibration and lights
	 * on.
	 */
	@NonNull
	public static ChannelSettings getChannelSettings(@Nullable NotificationChannel channel) {
		ChannelSettings settings = new ChannelSettings();
		if (channel != null) {
			settings.importance = channel.getImportance();
			settings.vibrationEnabled = channel.shouldVibrate();
			settings.lightsEnabled = channel.shouldShowLights();
		} else {
			settings.importance = NotificationManager.IMPORTANCE_DEFAULT;
			settings.vibrationEnabled = true;
			settings.lightsEnabled = true;
		}
		return settings;
	}

	@NonNull
	public static ChannelSettings getChannelSettingsWithDefaults(@Nullable NotificationChannel channel, Context context) {
		ChannelSettings settings = new ChannelSettings();
		if (channel != null) {
			settings.importance = channel.getImportance();
			settings.vibrationEnabled = channel.shouldVibrate();
			settings.lightsEnabled = channel.shouldShowLights();
		} else {
			int status = PreferenceManager.getDefaultSharedPreferences(context).getInt("pwknot_status", -1);
			if (status == -1) {
				settings.importance = NotificationManager.IMPORTANCE_DEFAULT;
				settings.vibrationEnabled = true;
				settings.lightsEnabled = true;
			} else if (status == 6) {
				settings.importance = NotificationManager.IMPORTANCE_LOW;
				settings.vibrationEnabled = true;
				settings.lightsEnabled = true;
			} else {
				settings.importance = NotificationManager.IMPORTANCE_LOW;
				settings.vibrationEnabled = false;
				settings.lightsEnabled = false;
			}
		}
		return settings;
	}

}
