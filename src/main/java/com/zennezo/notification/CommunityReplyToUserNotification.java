/*
 * Builds and posts a community reply notification and its group summary for a topic. notify runs
 * on a worker thread: it draws request codes, builds a topic view intent, a reply broadcast with
 * remote input and a dismiss broadcast, and loads or draws the author's large icon. It then posts
 * the child through NotificationUtils.notifyInGroup and the summary through notifySummary. The
 * per-topic group key and per-message tag tie the child, its intent extras and the summary
 * together.
 */
package com.zennezo.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.annotation.WorkerThread;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.zennezo.ZenneZoConfig;
import com.zennezo.commons.utils.CompatibilityUtils;
import com.zennezo.content.model.community.Author;
import com.zennezo.notification.messages.CommunityReplyMessage;
import com.zennezo.tracking.TrackingConfig2;
import com.zennezo.ui.view.UserAvatarDrawable;
import com.zennezo.utils.HtmlUtils;
import com.zennezo.utils.PicassoRoundedImageTransformation;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

import java.io.IOException;

/**
 * Helper class that creates community reply to user notification with specific id.
 */
public class CommunityReplyToUserNotification {

	private static final String TAG = "CommunityReplyToUserNotification";

	/**
	 * Upper bound for the large icon side; both icon builders convert it to pixels and take the
	 * smaller of it and the platform's large icon dimension.
	 */
	public static final int LARGE_ICON_MAX_SIZE = 64; // dp

	/**
	 * Resize factor to apply to big notification icon.
	 */
	public static final float BIG_ICON_POV = 0.95f;

	/**
	 * Draws the drawable centred on a bitmap of the capped large icon size, with square bounds;
	 * returns null if the bitmap cannot be allocated.
	 */
	@Nullable
	public static Bitmap drawableToBitmap(@NonNull Context context, @NonNull Drawable drawable) {
		// Clamped to 1 because a drawable without intrinsic size reports -1, which would make the
		// scale negative.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Resources resources = context.getResources();
		Rect bounds = new Rect();
		int maxSize = UIUtils.dpToPx(LARGE_ICON_MAX_SIZE, context);
		int largeIconWidth = Math.min(resources.getDimensionPixelSize(
				android.R.dimen.notification_large_icon_width), maxSize);
		int largeIconHeight = Math.min(resources.getDimensionPixelSize(
				android.R.dimen.notification_large_icon_height), maxSize);
		// Scale the drawable to 95% of the large icon size.
		float pov = BIG_ICON_POV * Math.min(largeIconWidth, largeIconHeight);
		// Example: a 64x64 px icon gives pov 60.8; a 100x50 drawable gives w = 100 * 60.8 / 100,
		// truncated to 60, so square 60x60 bounds are centred at (2,2)-(62,62).
		int w = (int)(width * (pov / Math.max(width, height)));
		Gravity.apply(Gravity.CENTER, w, w, new Rect(0, 0, largeIconWidth, largeIconHeight), bounds);
		drawable.setBounds(bounds);
		Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(largeIconWidth, largeIconHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.draw(canvas);
		} catch (OutOfMemoryError ignore) {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Uses the avatar URL first, cropped to the capped icon size and rounded; if the URL is empty
	 * or loading fails, falls back to a UserAvatarDrawable given the author name, which can itself
	 * yield null.
	 */
	public static Bitmap createNotificationIcon(@NonNull Context context,
			String authorName, String avatarUrl) {
		Bitmap icon = null;
		if (!TextUtils.isEmpty(avatarUrl)) {
			Resources resources = context.getResources();
			int maxSize = UIUtils.dpToPx(LARGE_ICON_MAX_SIZE, context);
			int largeIconWidth = Math.min(resources.getDimensionPixelSize(
					android.R.dimen.notification_large_icon_width), maxSize);
			int largeIconHeight = Math.min(resources.getDimensionPixelSize(
					android.R.dimen.notification_large_icon_height), maxSize);
			icon = getLargeIconFromUrl(context, avatarUrl, largeIconWidth, largeIconHeight);
			if (icon != null) {
				icon = PicassoRoundedImageTransformation.INSTANCE.transform(icon);
			}
		}
		if (icon == null) {
			UserAvatarDrawable d = new UserAvatarDrawable(context);
			d.setUserName(context, authorName);
			icon = drawableToBitmap(context, d);
		}
		return icon;
	}

	/**
	 * Blocks while the image loader fetches and decodes, hence worker thread only. The result is
	 * centre-cropped but never enlarged; read, decode or memory failures are logged and give null.
	 */
	@WorkerThread
	@Nullable
	public static Bitmap getLargeIconFromUrl(@NonNull Context context,
			@NonNull String urlString, @Px int width, @Px int height) {
		Bitmap bitmap;
		try {
			bitmap = UIUtils.getImageLoader(context).load(urlString)
					.resize(width, height).centerCrop().onlyScaleDown().get();
		} catch (IOException | OutOfMemoryError ignore) {
			Log.e(TAG, "Failed to decode image", ignore);
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * All replies in one topic share this key, which is also the summary's tag.
	 */
	@NonNull
	public static String getGroupKey(@NonNull CommunityReplyMessage o) {
		return "com.qualalia.view.COMMUNITY_REPLY_" + o.getTopicId();
	}

	/**
	 * Appending the message GUID gives each reply its own tag, so replies in one topic do not
	 * replace each other.
	 */
	@NonNull
	public static String getNotificationTag(@NonNull CommunityReplyMessage o) {
		return new StringBuilder(getGroupKey(o))
				.append('_')
				.append(o.getMessageGuid()).toString();
	}

	/**
	 * Positions become query parameters that NotificationUtils.getRootPosition and
	 * getChildPosition read back, or -1 when absent.
	 */
	public static Uri buildTopicUri(Uri uri, CommunityReplyMessage o) {
		return NotificationUtils.appendPositionParams(
				uri, o.getRootPosition(), o.getChildPosition());
	}

	@WorkerThread
	public static void notify(Context context, @NonNull CommunityReplyMessage o) {
		// The counter yields 1 to 0xff, so the ORs give disjoint ranges: code 5 gives 0x705, 0x805
		// and 0x905, none equal to the summary's 0x700.
		int requestCode = NotificationRequestCodes.nextRequestCode();
		int contentIntentRequestCode = requestCode | 0x700;
		int replyIntentRequestCode = requestCode | 0x800;
		int dismissIntentRequestCode = requestCode | 0x900;

		// Main action
		Intent callback = new Intent(Intent.ACTION_VIEW);
		callback.setPackage(context.getPackageName());
		callback.setData(buildTopicUri(Uri.parse(o.getTopicUrl()), o));
		String groupKey = getGroupKey(o);
		// Read before notifyInGroup increments it, so it counts earlier replies in the group;
		// before Nougat the no-op counter always returns 0.
		int groupCount = NotificationUtils.getGroupNotificationsCount(groupKey);
		String tag = getNotificationTag(o);
		// Save analytics id
		callback.putExtra(ZenneZoConfig.Intent.EXTRA_REFERRER,
				TrackingConfig2.Value.REFERRER_NOTIFICATION_COMMUNITY);
		// The content request code is also the id passed to notifyInGroup, so
		// NotificationUtils.cancel can cancel this exact tag and id.
		NotificationUtils.putNotificationExtras(
				callback, groupKey, tag, contentIntentRequestCode);
		// Nothing is posted when no activity can open the topic URI.
		if (callback.resolveActivity(context.getPackageManager()) == null) {
			Log.e(TAG, "Unable to resolve activity");
			return;
		}

		Resources resources = context.getResources();
		// Notification data
		String topicTitle = o.getTopicTitle();
		String message = HtmlUtils.toPlainText(o.getMessageText());
		String authorName = o.getAuthor().getName();
		Author authorTo = o.getReplyToAuthor();
		String body, bodyBig;
		// With a reply-to author the three-argument format is used, otherwise the format without a
		// recipient name.
		if (authorTo != null) {
			Object[] args = { authorName, authorTo.getName(), message };
			body = bodyBig = resources.getString(
					R.string.notif_community_reply_text_fmt, args);
		} else {
			Object[] args = { authorName, message };
			body = bodyBig = resources.getString(
					R.string.notif_community_reply_me_text_fmt, args);
		}
		// Put reply action
		Intent action = NotificationActionReceiver.createCommunityReplyToIntent(context, o);
		action.putExtra(ZenneZoConfig.Intent.EXTRA_REFERRER,
				TrackingConfig2.Value.REFERRER_NOTIFICATION_COMMUNITY);
		NotificationUtils.putNotificationExtras(
				action, groupKey, tag, contentIntentRequestCode);

		// Mutable so the system can attach the typed reply under EXTRA_TEXT; the content and
		// delete intents stay immutable.
		PendingIntent pendingActionIntent = PendingIntent.getBroadcast(
				context, replyIntentRequestCode, action, CompatibilityUtils.PendingIntent.FLAG_MUTABLE |
						PendingIntent.FLAG_UPDATE_CURRENT);
		String replyActionTitle = resources.getString(R.string.action_reply_to);
		Bitmap icon = createNotificationIcon(context, authorName, o.getAuthor().getAvatarUrl());
		// Dismiss
		Intent cancelIntent = NotificationActionReceiver.createCommunityReplyToCancelledIntent(context);
		NotificationUtils.putNotificationExtras(
				cancelIntent, groupKey, tag, contentIntentRequestCode);

		// GROUP_ALERT_SUMMARY leaves alerting to the summary, so this child stays silent within
		// the group.
		Notification notification = new NotificationCompat.Builder(
				context,
				NotificationUtils.NOTIFICATION_CHANNEL_ID_COMMUNITY)
				.setCategory(NotificationCompat.CATEGORY_MESSAGE)
				.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
				.setDefaults(Notification.DEFAULT_ALL)
				.setSmallIcon(R.drawable.ic_stat_notifications_logo)
				.setContentTitle(topicTitle)
				.setContentText(body)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setTicker(resources.getString(R.string.notif_simple_ticker_fmt, topicTitle, body))
				.setContentIntent(PendingIntent.getActivity(
						context,
						contentIntentRequestCode,
						callback,
						PendingIntent.FLAG_UPDATE_CURRENT | CompatibilityUtils.PendingIntent.FLAG_IMMUTABLE))
				.setDeleteIntent(PendingIntent.getBroadcast(
						context,
						dismissIntentRequestCode,
						cancelIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | CompatibilityUtils.PendingIntent.FLAG_IMMUTABLE))
				.setGroup(groupKey)
				.setStyle(new NotificationCompat.BigTextStyle()
						.setBigContentTitle(topicTitle)
						.bigText(bodyBig))
				.addAction(new NotificationCompat.Action.Builder(
						R.drawable.ic_reply_black_24dp, replyActionTitle, pendingActionIntent)
						.addRemoteInput(new RemoteInput.Builder(
								ZenneZoConfig.Intent.EXTRA_TEXT)
								.setLabel(replyActionTitle)
								.build())
						.build())
				.setAutoCancel(true)
				.setLargeIcon(icon)
				.setColor(UIUtils.getColor(context, R.color.notification_small_icon_color))
				.build();

		NotificationUtils.notifyInGroup(
				context,
				groupKey,
				tag,
				contentIntentRequestCode,
				notification
		);

		// Before Nougat the summary carries the positioned URI and the avatar; from Nougat it
		// opens the plain topic URL with no large icon.
		callback = new Intent(Intent.ACTION_VIEW);
		if (NotificationUtils.hasNougat) {
			// The summary opens the topic URL without position params
			callback.setData(Uri.parse(o.getTopicUrl()));
		} else {
			callback.setData(buildTopicUri(Uri.parse(o.getTopicUrl()), o));
		}

		callback.setPackage(context.getPackageName());
		callback.putExtra(ZenneZoConfig.Intent.EXTRA_REFERRER,
				TrackingConfig2.Value.REFERRER_NOTIFICATION_COMMUNITY);
		// 0x700 is the request code of the group summary
		NotificationUtils.putNotificationExtras(
				callback,
				groupKey,
				groupKey,
				0x700);
		// Defaults alert only when groupCount is 0, the first reply in the group; before Nougat
		// the count is always 0, so every summary alerts.
		notification = new NotificationCompat.Builder(
				context,
				NotificationUtils.NOTIFICATION_CHANNEL_ID_COMMUNITY)
				.setCategory(NotificationCompat.CATEGORY_MESSAGE)
				.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
				.setContentTitle(topicTitle)
				.setContentText(body)
				.setDefaults(groupCount > 0 ? 0 : Notification.DEFAULT_ALL)
				.setSmallIcon(R.drawable.ic_stat_notifications_logo)
				.setColor(UIUtils.getColor(context, R.color.notification_small_icon_color))
				.setGroup(groupKey)
				.setGroupSummary(true)
				.setAutoCancel(true)
				.setLargeIcon(NotificationUtils.hasNougat ? null : icon)
				.setOnlyAlertOnce(true)
				.setContentIntent(PendingIntent.getActivity(
						context,
						0x700,
						callback,
						PendingIntent.FLAG_UPDATE_CURRENT | CompatibilityUtils.PendingIntent.FLAG_IMMUTABLE))
				.setStyle(new NotificationCompat.BigTextStyle()
						.setBigContentTitle(topicTitle)
						.bigText(bodyBig)
						.setSummaryText(resources.getString(
								R.string.notif_community_reply_group_summary)))
				.build();

		// Posted with tag groupKey and id 0 without counting, so the counter tracks only children
		// and cancel removes this summary when it reaches 0.
		NotificationUtils.notifySummary(context, groupKey, notification);
	}
}
