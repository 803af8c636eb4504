/*
 * Builds the broadcasts behind notification actions and carries them out. Both onReceive and
 * WrapperActivity pass the intent to handleIntent, which ignores every action but four. The share
 * and cancel actions cancel the notification described by a nested intent extra. They then start
 * that nested intent as an activity if one resolves, and ask the system to collapse the
 * notification panel. The reply action posts the RemoteInput text as a scheduled request and
 * tracks it; the reply-cancelled action only cancels the notification. Neither reply path opens an
 * activity or collapses the panel.
 */
package com.zennezo.notification;

import app.notification.NotificationRequest;
import app.notification.NotificationHelper;

import android.app.Activity;
import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zennezo.content.model.community.GroupType;
import com.zennezo.notification.messages.CommunityReplyMessage;
import com.zennezo.ui.BaseMenuActivity;
import com.zennezo.utils.ParcelWebUriUtils;
import com.zennezo.utils.CommonUtils;

import java.util.LinkedHashMap;
import java.util.Objects;

import app.consent.util.IntentActions;

import app.account.AccountUtil;

import app.build.FeatureFlags;

import app.feed.model.GroupTypeCodec;

import app.tracking4.TrackingManager;
import app.tracking4.TrackingHelper;

import app.feed.model.AccountSettings;

public class NotificationActionReceiver extends BroadcastReceiver {
    public static final int DEFAULT_FLAGS = 0;

    /**
     * The broadcast of a community reply notification's reply action: the reply text comes back as
     * its RemoteInput result, the message's group, topic and id as extras.
     */
    public static Intent createCommunityReplyToIntent(Context context, CommunityReplyMessage message) {
        // Explicit component, so the broadcast reaches only this receiver.
        Intent intent = new Intent(context, NotificationActionReceiver.class);
        intent.setAction("com.zennezo.COMMUNITY_NOTIFICATION_REPLY_REMOTE_INPUT");
        intent.putExtra("com.zennezo.extra.GROUP_TITLE", message.getGroupTitle());
        intent.putExtra("com.zennezo.extra.TOPIC_TITLE", message.getTopicTitle());
        intent.putExtra("com.zennezo.extra.MESSAGE_ID", message.getMessageGuid());
        GroupType groupType = message.getGroupType();
        // The enum name travels as a string; a null group type later makes handleIntent cancel the
        // notification instead of replying.
        intent.putExtra("com.zennezo.extra.GROUP_TYPE", groupType != null ? groupType.name() : null);
        return intent;
    }

    /**
     * The broadcast sent when a community reply notification is dismissed.
     */
    public static Intent createCommunityReplyToCancelledIntent(Context context) {
        Intent intent = new Intent(context, NotificationActionReceiver.class);
        intent.setAction("com.zennezo.COMMUNITY_NOTIFICATION_REPLY_CANCELLED");
        return intent;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
    }

    public static void handleIntent(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        // For the share and cancel actions, this nested intent is both the notification to cancel
        // and the activity to open.
        Intent actionIntent = CommonUtils.getParcelableExtraCompat(
                intent,
                "com.zennezo.extra.INTENT",
                Intent.class
        );

        Objects.toString(actionIntent);

        // Any other action, or none, returns without doing anything.
        if ("com.zennezo.SHARE_WEEKLY_NOTIFICATION".equals(action)
                || "com.zennezo.COMMUNITY_NOTIFICATION_REPLY_REMOTE_INPUT".equals(action)
                || "com.zennezo.COMMUNITY_NOTIFICATION_REPLY_CANCELLED".equals(action)
                || "com.zennezo.CANCEL_NOTIFICATION".equals(action)) {

            switch (action) {
                case "com.zennezo.SHARE_WEEKLY_NOTIFICATION": {
                    // Without a nested intent, or if hasNoUriGrants fails, the share is dropped:
                    // no cancel, tracking, launch or panel collapse.
                    if (actionIntent != null && CommonUtils.hasNoUriGrants(actionIntent)) {
                        NotificationHelper.cancelFromIntent(context, actionIntent);
                        String title = intent.getStringExtra("com.zennezo.extra.TRACKING_TITLE");

                        // A missing week extra gives -1, which goes unchanged to
                        // getWeekArticleUrl.
                        int weekNumber = intent.getIntExtra(
                                "com.zennezo.extra.TRACKING_WEEK", -1);

                        String shareUrl = ParcelWebUriUtils.getWeekArticleUrl(weekNumber);
                        TrackingManager mgr = TrackingManager.getInstance(context);
                        LinkedHashMap<String, String> params = mgr.buildScreenParams(
                                "My_pregnancy",
                                "My_pregnancy_summary");

                        TrackingHelper.putIfNotEmpty("Title", title, params);
                        TrackingHelper.putIfNotEmpty("Content_type", null, params);
                        TrackingManager.putUrlFields(shareUrl, params);

                        // After tracking the share, the break leads on to launching the nested
                        // intent.
                        mgr.dispatchEvent(null,
                                "Share",
                                params);
                        break;
                    } else {
                        return;
                    }
                }

                case "com.zennezo.COMMUNITY_NOTIFICATION_REPLY_REMOTE_INPUT": {
                    String groupTitle = intent.getStringExtra(
                            "com.zennezo.extra.GROUP_TITLE");
                    String topicTitle = intent.getStringExtra(
                            "com.zennezo.extra.TOPIC_TITLE");
                    String newsId = intent.getStringExtra(
                            "com.zennezo.extra.MESSAGE_ID");
                    String groupType = intent.getStringExtra(
                            "com.zennezo.extra.GROUP_TYPE");

                    // Null when the intent carries no RemoteInput results, leaving reply null.
                    Bundle input = RemoteInput.getResultsFromIntent(intent);
                    CharSequence reply = null;
                    if (input != null) {
                        reply = input.getCharSequence(IntentActions.KEY_TEXT_REPLY);
                    }

                    // An empty reply or a missing group type only cancels the notification;
                    // nothing is sent.
                    if (TextUtils.isEmpty(reply) || TextUtils.isEmpty(groupType)) {
                        NotificationHelper.cancelFromIntent(context, intent);
                        return;
                    }

                    AccountSettings settings = AccountSettings.fromStore(AccountUtil.getProfile(context));
                    // Sending is gated by the account settings; when it is not allowed, the
                    // notification is cancelled instead.
                    if (settings.shouldSync(2)) {
                        // Turns the enum name written by createCommunityReplyToIntent back into a
                        // number.
                        int intGroupType = GroupTypeCodec.parse(groupType);
                        NotificationRequest req = new NotificationRequest(settings.account,
                                intGroupType, groupTitle, topicTitle, null, newsId, reply.toString(),
                                null, true);

                        String title = intent.getStringExtra(IntentActions.PUSH_TITLE_KEY);
                        String body = intent.getStringExtra(IntentActions.PUSH_BODY_KEY);
                        // Zero when the notification type extra is absent.
                        int notificationType = intent.getIntExtra(IntentActions.PUSH_NOTIFICATION_TYPE_KEY, 0);
                        req.title = title;
                        req.body = body;
                        req.notificationType = notificationType;

                        // Explicit request to submit the comment
                        req.schedule(context, null);

                        TrackingManager mgr = TrackingManager.getInstance(context);
                        LinkedHashMap<String, String> params = mgr.buildDiscussionParams(
                                "Community",
                                "Discussion_detail",
                                groupTitle,
                                topicTitle,
                                null, null);

                        // Reached only when the request was scheduled; tracking uses the group and
                        // topic titles.
                        mgr.dispatchEvent(null, "Reply",
                                    params);
                    } else {
                        NotificationHelper.cancelFromIntent(context, intent);
                    }
                    // Both reply outcomes return here, so the launch and panel collapse below
                    // never run for replies.
                    return;
                }

                case "com.zennezo.COMMUNITY_NOTIFICATION_REPLY_CANCELLED": {
                    NotificationHelper.cancelFromIntent(context, intent);
                    return;
                }

                case "com.zennezo.CANCEL_NOTIFICATION": {
                    if (actionIntent != null && CommonUtils.hasNoUriGrants(actionIntent)) {
                        NotificationHelper.cancelFromIntent(context, actionIntent);
                        break;
                    } else {
                        return;
                    }
                }

                default:
                    actionIntent = null;
                    break;
            }

            // Launch only when some activity resolves the nested intent; e.g. a share whose target
            // activity is gone skips the launch but still collapses the panel.
            if (actionIntent != null &&
                actionIntent.resolveActivity(context.getPackageManager()) != null) {
                // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity;
                // CLEAR_TOP reuses an existing instance in that task by clearing those above it.
                if (!(context instanceof Activity)) {
                    actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                // Launch failures are swallowed so the panel still collapses.
                try {
                    context.startActivity(actionIntent);
                } catch (Exception e) {
                    // NO-OP
                }
            }

            // Newer Android releases may refuse the close-dialogs broadcast with a
            // SecurityException, which the RuntimeException catch absorbs.
            if (!FeatureFlags.closeSystemDialogsBlocked) {
                // collapse the notification panel
                try {
                    context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                } catch (RuntimeException e) {
                    // NO-OP
                }
            }
        }
    }

    /**
     * Activity entry point for the same actions; because the context is an Activity, handleIntent
     * adds no task flags to the nested intent.
     */
    public static class WrapperActivity extends BaseMenuActivity {
        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Handles the notification action from an activity context.
            handleIntent(this, getIntent());
            // Closes right after handling the intent.
            finish();
        }
    }
}
