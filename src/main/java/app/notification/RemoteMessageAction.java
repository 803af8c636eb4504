/*
 * A parcelable job command that turns a push message's key-value data into either a community
 * reply notification or a locally built broadcast notification. buildResult reads the Type entry.
 * For the reply type it parses the JSON payload and first offers it to in-app receivers through
 * local broadcasts. Only when none receives it does it post a notification with inline reply,
 * delete handling and a per-topic group summary. Any other type falls back to the body, title,
 * image, priority, sound and channel entries; the extras bundle is the only state written to and
 * read from a parcel, and the group counts are shared with NotificationHelper.
 */
package app.notification;

import app.community.JobSchedulingCommand;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Log;
import android.view.Gravity;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.AccountUtil;
import app.build.PendingIntentFlags;
import app.bridge.status.ResultStatus;
import app.consent.util.IntentActions;
import app.feed.model.AccountSettings;
import app.feed.model.GroupTypeCodec;
import app.json.CommunityReplyPayload;
import app.json.JsonMapper;
import app.log.CrashLog;
import app.tracking4.NotificationTags;
import app.ui.widgets.InitialsAvatarDrawable;

import com.zennezo.R;
import com.zennezo.notification.NotificationActionReceiver;
import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.utils.CommonUtils;

import transformations.CircleCropDefault;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

public final class RemoteMessageAction extends JobSchedulingCommand {

    /**
     * Rebuilds the command through the Parcel constructor, the counterpart of writeToParcel.
     */
    public static final Parcelable.Creator<RemoteMessageAction> CREATOR = new Parcelable.Creator<RemoteMessageAction>() {
        @Override
        public RemoteMessageAction createFromParcel(Parcel parcel) {
            return new RemoteMessageAction(parcel);
        }

        @Override
        public RemoteMessageAction[] newArray(int size) {
            return new RemoteMessageAction[size];
        }
    };

    /**
     * All message data; buildResult reads only from here, and this bundle is what survives
     * parceling.
     */
    public final Bundle extras;

    /**
     * Reads the bundle that writeToParcel wrote, using this class's loader so nested parcelable
     * values can be unmarshalled.
     */
    public RemoteMessageAction(Parcel src) {
        extras = src.readBundle(RemoteMessageAction.class.getClassLoader());
    }

    /**
     * The push message's map becomes the extras bundle.
     */
    public RemoteMessageAction(HashMap<String, String> data) {
        extras = CommonUtils.toBundle(data);
    }

    /**
     * For the reply type the result holds a success status with code 200 even if nothing was
     * shown; for other types it holds that status only when a body is present, and is otherwise
     * empty.
     */
    @Override
    public Bundle buildResult() {
        Bundle result = new Bundle();

        Bundle data = extras;

        String type = data.getString("Type");
        String payload = data.getString("Payload");

        JsonMapper jsonMapper = null;
        // Only the reply type selects the JSON path; a null, empty or unknown type leaves
        // jsonMapper null and goes to the local broadcast branch.
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "CommunityOnReply":
                    jsonMapper = new JsonMapper();
            }
        }

        if (jsonMapper != null) {
            // context comes from the base command.
            Context context = this.context;
            AccountSettings accountSettings = AccountSettings.fromStore(AccountUtil.getProfile(context));

            // Nothing is parsed or shown unless shouldSync(1) holds for the current profile's
            // settings, yet the success status is still written.
            if (accountSettings.shouldSync(1)) {
                CommunityReplyPayload p = null;
                if (!TextUtils.isEmpty(payload)) {
                    // Parse failures are logged and leave p null; the reader is closed whenever it
                    // was opened.
                    JsonReader jsonReader = null;
                    try {
                        jsonReader = new JsonReader(new StringReader(payload));
                        p = JsonMapper.parseMessage(jsonReader);
                    } catch (IllegalStateException e) {
                        CrashLog.logErrorWithCause(CrashLog.getClassName(JsonMapper.class),
                                "Unable to read remote message payload", e);
                    } catch (IOException e) {
                        Log.e(CrashLog.getClassName(JsonMapper.class),
                                "Unable to read remote message payload. I/O", e);
                    } finally {
                        if (jsonReader != null) {
                            CommonUtils.closeQuietly(jsonReader);
                        }
                    }
                }

                if (p == null) {
                    // Nothing to handle
                } else {
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                    LinkedList<Intent> intentList = new LinkedList<>();
                    String broadcastAction;
                    // Receivers get two intents. The first has an action joining the base action,
                    // type and topic id with underscores (base B and topic 42 give
                    // B_CommunityOnReply_42) and carries the reply positions; a plain base-action
                    // intent is added after it.
                    switch (type) {
                        case "CommunityOnReply": {
                            broadcastAction = TextUtils.join("_",
                                    new String[]{
                                            IntentActions.ACTION_BASE,
                                            type,
                                            p.topicId});
                            Intent intent = new Intent(broadcastAction);
                            intent.putExtra(IntentActions.EXTRA_ROOT_POS, p.rootPosition);
                            intent.putExtra(IntentActions.EXTRA_CHILD_POS, p.childPosition);
                            intentList.add(intent);
                            break;
                        }
                    }

                    broadcastAction = IntentActions.ACTION_BASE;

                    intentList.add(new Intent(broadcastAction));

                    boolean dispatched = false;

                    // Both intents carry the type so that a receiver of the shared base action can
                    // tell messages apart.
                    for (Intent intent : intentList) {
                        intent.putExtra(IntentActions.EXTRA_TYPE, type);
                    }

                    // sendBroadcast returns whether any receiver matched, so dispatched is true if
                    // either intent reached someone; both intents are always sent.
                    for (Intent intent : intentList.toArray(new Intent[intentList.size()])) {
                        dispatched |= localBroadcastManager.sendBroadcast(intent);
                    }

                    // The notification is the fallback for when no in-app receiver took the
                    // message, and it is skipped entirely if notifications are disabled for the
                    // app.
                    if (!dispatched && NotificationHelper.areNotificationsEnabled(context)) {
                        // Take the next request id, cycling through 1..255
                        AtomicInteger requestCounter = NotificationIds.requestCounter;
                        int id;
                        int newValue;
                        // The compare-and-set loop keeps concurrent callers from taking the same
                        // id: a counter at 255 hands out 255 and wraps to 1, so 0 is never handed
                        // out.
                        do {
                            id = requestCounter.get();
                            newValue = id + 1;
                            if (newValue > 0xFF) {
                                newValue = 0x01;
                            }
                        } while (!requestCounter.compareAndSet(id, newValue));
                        // Since id is 1..255, OR-ing sets a separate high part per purpose. Id 5
                        // gives 0x705 for content, 0x805 for reply and 0x905 for delete, so the
                        // three PendingIntents of one notification never share a request code, and
                        // none equals the summary's 1792 (0x700).
                        int requestId = id | 0x700;
                        int replyId = id | 0x800;
                        int cancelId = id | 0x900;

                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setPackage(context.getPackageName());
                        // The topic URL carries the reply's root and child positions as query
                        // parameters, which parseIntQueryParam can read back.
                        Uri data1 = Uri.parse(p.topicUrl)
                                .buildUpon()
                                .appendQueryParameter("wteInternalRootPos", String.valueOf(p.rootPosition))
                                .appendQueryParameter("wteInternalChildPos", String.valueOf(p.childPosition))
                                .build();
                        viewIntent.setData(data1);

                        // One group per topic, so replies in the same topic stack under one
                        // summary.
                        String group = "com.qualalia.view.COMMUNITY_REPLY_" + p.topicId;
                        boolean alreadyShown;
                        // Read before notifyTagged counts this message, so alreadyShown is true
                        // only when earlier replies of the topic are still counted; it decides
                        // whether the summary alerts.
                        synchronized (NotificationRegistry.lock) {
                            AtomicInteger integer = NotificationRegistry.tagCounts.get(group);
                            alreadyShown = (integer != null ? integer.get() : 0) > 0;
                        }

                        // The message id makes each reply its own notification inside the group.
                        String tag = group + "_" + p.messageId;
                        viewIntent.putExtra(IntentActions.EXTRA_CATEGORY, NotificationTags.CATEGORY_NOTIFICATION);
                        NotificationHelper.putNotificationExtras(viewIntent, group, tag, requestId);

                        // If there's a no activity to handle the intent, we just give up on
                        // the notification display at all.
                        if (viewIntent.resolveActivity(context.getPackageManager()) == null) {
                            Log.e("CommunityReplyToUserNotification", "Unable to resolve activity");
                        } else {
                            Resources res = context.getResources();

                            String tn = p.topicTitle;
                            String tm = CommonUtils.stripHtmlImages(p.message);
                            String tr = p.author.name;
                            String text;
                            // The text names the replied-to user when the payload has one,
                            // otherwise only the author and the message; images are stripped from
                            // the message HTML first.
                            if (p.repliedTo != null) {
                                text = res.getString(R.string.community_notification_reply_message, tr, p.repliedTo.name, tm);
                            } else {
                                text = res.getString(R.string.community_notification_reply_footer, tr, tm);
                            }

                            // Setting the intent data to the message id keeps reply intents of
                            // different messages distinct, even when their request codes coincide
                            // after the counter wraps.
                            Intent replyIntent = new Intent("com.zennezo.COMMUNITY_NOTIFICATION_REPLY_REMOTE_INPUT",
                                    Uri.parse(p.messageId), context, NotificationActionReceiver.class);
                            replyIntent.putExtra("com.zennezo.extra.GROUP_TYPE", GroupTypeCodec.fromCode(p.groupType));
                            replyIntent.putExtra("com.zennezo.extra.GROUP_TITLE", p.groupTitle);
                            replyIntent.putExtra("com.zennezo.extra.TOPIC_TITLE", p.topicTitle);
                            replyIntent.putExtra("com.zennezo.extra.MESSAGE_ID", p.messageId);
                            replyIntent.putExtra(IntentActions.EXTRA_CATEGORY, NotificationTags.CATEGORY_NOTIFICATION);
                            NotificationHelper.putNotificationExtras(replyIntent, group, tag, requestId);

                            // Mutable so the system can add the RemoteInput text to the intent
                            // when the user replies; FLAG_UPDATE_CURRENT refreshes the extras of a
                            // matching earlier PendingIntent.
                            PendingIntent replyPendingIntent = PendingIntent.getBroadcast(context,
                                    replyId,
                                    replyIntent,
                                    PendingIntentFlags.flagMutable | PendingIntent.FLAG_UPDATE_CURRENT);

                            String replyText = res.getString(R.string.reply);

                            // Sent when the notification is dismissed, and carries the group, tag
                            // and id that cancelFromIntent reads.
                            Intent cancelIntent = new Intent("com.zennezo.COMMUNITY_NOTIFICATION_REPLY_CANCELLED",
                                    null, context, NotificationActionReceiver.class);
                            NotificationHelper.putNotificationExtras(cancelIntent, group, tag, requestId);

                            // The content and delete intents need nothing filled in, so they are
                            // immutable.
                            int pendingFlags = PendingIntentFlags.flagImmutable | PendingIntent.FLAG_UPDATE_CURRENT;

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ch_1");

                            // Category "msg", public visibility, all defaults
                            builder.setCategory("msg");
                            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                            builder.setDefaults(-1);
                            builder.setSmallIcon(R.drawable.ic_push);
                            builder.setContentTitle(tn);
                            builder.setContentText(text);
                            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                            builder.setTicker(res.getString(R.string.community_notification_reply_ticker, tn, text));

                            builder.setContentIntent(PendingIntent.getActivity(context,
                                    requestId,
                                    viewIntent,
                                    pendingFlags));

                            builder.setDeleteIntent(PendingIntent.getBroadcast(context,
                                    cancelId,
                                    cancelIntent,
                                    pendingFlags));

                            builder.setGroup(group);

                            builder.setStyle(new NotificationCompat.BigTextStyle()
                                    .setBigContentTitle(tn)
                                    .bigText(text));

                            IconCompat actionIcon = IconCompat.createWithResource(context, R.drawable.ic_action_reply);
                            String resultKey = IntentActions.RESULT_KEY;
                            // Throwing here aborts buildResult after the id counter has advanced
                            // but before anything is posted.
                            if (resultKey == null) {
                                throw new IllegalArgumentException("Result key can't be null");
                            }
                            builder.addAction(new NotificationCompat.Action.Builder(
                                    actionIcon,
                                    replyText,
                                    replyPendingIntent)
                                    .addRemoteInput(new RemoteInput.Builder(resultKey)
                                            .setLabel(replyText)
                                            .build())
                                    .build());

                            // Auto-cancel
                            builder.setAutoCancel(true);

                            Bitmap largeIcon = null;
                            String avatarUri = p.author.avatarUrl;

                            // The icon size is the platform's large icon dimension capped at 64dp;
                            // on a 3x density screen 64dp is 192px, so a larger system dimension
                            // is cut to 192.
                            if (!TextUtils.isEmpty(avatarUri)) {
                                Resources resources = context.getResources();
                                int templateSize = CommonUtils.dpToPx(context, 64.0F);
                                int largeIconWidth = Math.min(resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width), templateSize);
                                int largeIconHeight = Math.min(resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height), templateSize);

                                // A failed load leaves largeIcon null, which falls through to the
                                // initials avatar.
                                largeIcon = FeedCallbacks.loadBitmap(context, largeIconWidth, largeIconHeight, avatarUri);
                                if (largeIcon != null) {
                                    largeIcon = CircleCropDefault.INSTANCE.transform(largeIcon, largeIconWidth, largeIconHeight);
                                }
                            }

                            // Draws the author's initials into a bitmap of the same capped size.
                            if (largeIcon == null) {
                                Context ctx = context;
                                InitialsAvatarDrawable initialsAvatarDrawable = new InitialsAvatarDrawable(ctx);
                                String name = tr;
                                initialsAvatarDrawable.setName(name);

                                // Clamping to 1 avoids division by zero and handles drawables that
                                // report no intrinsic size (-1).
                                int width = Math.max(initialsAvatarDrawable.getIntrinsicWidth(), 1);
                                int height = Math.max(initialsAvatarDrawable.getIntrinsicHeight(), 1);

                                Resources resources = ctx.getResources();
                                Rect bounds = new Rect();

                                int templateSize = CommonUtils.dpToPx(ctx, 64.0F);
                                int largeIconWidth = Math.min(resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width), templateSize);
                                int largeIconHeight = Math.min(resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height), templateSize);
                                // Example: a 48x48 intrinsic size in a 192x192 icon gives minSize
                                // 182.4 and d 182, and centering puts the bounds at
                                // (5,5)-(187,187).
                                float minSize = Math.min(largeIconWidth, largeIconHeight) * 0.95F;
                                int maxSpecSize = Math.max(width, height);

                                // The width-based d is used for both sides, so the avatar is drawn
                                // square.
                                int d = (int) (width * (minSize / maxSpecSize));

                                Gravity.apply(Gravity.CENTER, d, d, new Rect(0, 0, largeIconWidth, largeIconHeight), bounds);
                                initialsAvatarDrawable.setBounds(bounds);

                                try {
                                    largeIcon = Bitmap.createBitmap(largeIconWidth, largeIconHeight, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(largeIcon);
                                    initialsAvatarDrawable.draw(canvas);
                                } catch (OutOfMemoryError ignored) {
                                    // Running out of memory leaves the notification without a
                                    // large icon instead of failing the job.
                                    largeIcon = null;
                                }
                            }

                            builder.setLargeIcon(largeIcon);

                            builder.setColor(ContextCompat.getColor(context, R.color.primary));

                            // Counts this message in the group before posting it;
                            // cancelNotification later undoes the count.
                            NotificationHelper.notifyTagged(context, group, tag, requestId, builder.build());


                            Intent groupIntent = new Intent(Intent.ACTION_VIEW);
                            groupIntent.setData(Uri.parse(p.topicUrl));
                            groupIntent.setPackage(context.getPackageName());
                            groupIntent.putExtra(IntentActions.EXTRA_CATEGORY, NotificationTags.CATEGORY_NOTIFICATION);
                            // The summary's intent carries the group as tag and 1792 as id, and a
                            // tap passes these extras to the opened activity.
                            NotificationHelper.putNotificationExtras(groupIntent, group, group, 1792);

                            // Summary notification of the group
                            NotificationCompat.Builder groupBuilder = new NotificationCompat.Builder(context, "ch_1");
                            groupBuilder.setCategory("msg");
                            groupBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                            groupBuilder.setContentTitle(tn);
                            groupBuilder.setContentText(text);
                            // The summary alerts with all defaults only for the first reply of a
                            // topic that is still counted.
                            groupBuilder.setDefaults(alreadyShown ? 0 : -1);
                            groupBuilder.setSmallIcon(R.drawable.ic_push);
                            groupBuilder.setColor(ContextCompat.getColor(context, R.color.primary));
                            groupBuilder.setGroup(group);
                            groupBuilder.setGroupSummary(true);
                            // Auto-cancel and alert only once
                            groupBuilder.setAutoCancel(true);
                            groupBuilder.setOnlyAlertOnce(true);
                            // Request code 1792 is shared by all summaries; their intents still
                            // differ by the topic URL in their data.
                            groupBuilder.setContentIntent(PendingIntent.getActivity(context,
                                    1792,
                                    groupIntent,
                                    pendingFlags));

                            groupBuilder.setStyle(new NotificationCompat.BigTextStyle()
                                    .setBigContentTitle(tn)
                                    .bigText(text)
                                    .setSummaryText(res.getString(R.string.community_notification_reply_footer_group)));

                            // Posted with the group as tag, id 0 and no counting, matching what
                            // cancelNotification cancels when the last reply goes.
                            NotificationHelper.notify(context, group, groupBuilder.build());
                        }
                    }
                }
            }

            // Written for the reply type whatever happened above, including skipped sync, a bad
            // payload or a delivered broadcast.
            ResultStatus.SUCCESS.writeToBundle(200, result);
        } else {
            // Without a body nothing is shown and the result stays empty.
            CharSequence text = data.getString("com.zennezo.notification.local.body");
            if (!TextUtils.isEmpty(text)) {
                Context context = this.context;
                if (NotificationHelper.areNotificationsEnabled(context)) {
                    CharSequence subj = data.getString("com.zennezo.notification.local.title");
                    CharSequence imageUrl = data.getString("com.zennezo.notification.local.image_url");
                    CharSequence priorityStr = data.getString("com.zennezo.notification.local.priority");
                    // Any non-empty sound entry turns on all defaults; its value is not otherwise
                    // used.
                    boolean silent = TextUtils.isEmpty(data.getString("com.zennezo.notification.local.sound"));
                    String channelId = data.getString("com.zennezo.notification.local.channel");

                    // A missing or unregistered channel id falls back to ch_0 rather than posting
                    // to an unknown channel.
                    if (channelId == null
                            || NotificationManagerCompat.from(context).getNotificationChannel(channelId) == null) {
                        channelId = "ch_0";
                    }

                    // An empty title becomes the app's friendly name, so subj is not empty below.
                    if (TextUtils.isEmpty(subj)) {
                        subj = context.getString(R.string.app_name_friendly);
                    }

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
                    builder.setSmallIcon(R.drawable.ic_push);
                    // Auto-cancel
                    builder.setAutoCancel(true);

                    builder.setContentTitle(subj);
                    builder.setContentText(text);

                    int defaults;
                    if (!silent) {
                        defaults = -1;
                    } else {
                        defaults = 0;
                    }
                    builder.setDefaults(defaults);

                    // Priority arrives as text; missing or unparsable values give 0, the default
                    // priority, and parsed values are passed on unchecked.
                    int priority = 0;
                    if (!TextUtils.isEmpty(priorityStr)) {
                        try {
                            priority = Integer.parseInt(priorityStr.toString());
                        } catch (Exception e) {
                            Log.e("BroadcastMessageNotification", "Cannot parse priority: " + priorityStr, e);
                            priority = 0;
                        }
                    }

                    builder.setPriority(priority);

                    builder.setColor(ContextCompat.getColor(context, R.color.primary));

                    boolean hasImage = !TextUtils.isEmpty(imageUrl);

                    // With an image, the expanded view shows it as a big picture with the body as
                    // summary, and bigLargeIcon(null) hides the large icon while expanded.
                    if (!hasImage) {
                        builder.setStyle(new NotificationCompat.BigTextStyle()
                                .setBigContentTitle(subj)
                                .bigText(text));
                    } else {
                        String imageUri = imageUrl.toString();
                        Bitmap image = CommonUtils.decodeImage(context, imageUri);
                        builder.setLargeIcon(image);
                        builder.setStyle(new NotificationCompat.BigPictureStyle()
                                .setBigContentTitle(subj)
                                .setSummaryText(text)
                                .bigPicture(image)
                                .bigLargeIcon((Bitmap) null));
                    }

                    // Uses the same extras; fallback true means the default start screen when no
                    // video type or target URL is present.
                    Intent ci = NotificationHelper.createContentIntent(context, extras, true);
                    // A provider returning null leaves the notification without a tap action.
                    if (ci != null) {
                        // One-shot: after one tap the PendingIntent cannot be sent again.
                        builder.setContentIntent(PendingIntent.getActivity(context,
                                3328,
                                ci,
                                PendingIntent.FLAG_ONE_SHOT | PendingIntentFlags.flagImmutable));
                    }

                    // The tag is the prefix plus the hash codes of title and body, so the same
                    // title and body replace the earlier notification instead of adding one; for
                    // example, hashes 12 and -7 append "12-7".
                    String tag = "com.qualalia.view.BROADCAST_MESSAGE_" + (subj != null ? subj.hashCode() : 0) + (text != null ? text.hashCode() : 0);

                    NotificationHelper.notify(context, tag, builder.build());
                }

                ResultStatus.SUCCESS.writeToBundle(200, result);
            }
        }

        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeBundle(extras);
    }
}
