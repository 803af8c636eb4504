/*
 * Routes loader results, link-preview clicks and tracking labels for the discussion detail screen
 * back to its CommunityMessagesLinearFragment, whose fields it reads and changes. The kind field
 * picks one of three loader flows. Kind 1 resolves the topic and stores it on the fragment and
 * adapter. Kind 2 runs loader 168 to remove a message, then either closes the screen or scrolls to
 * the reply. Any other kind runs loader 174, and a true result from it reloads the topic. Kind 2
 * and the default kind lock navigation when they create a loader and unlock it when a result
 * arrives; the default kind also unlocks on reset. Each handled loader is destroyed through
 * NavigationUtils.destroyLoader.
 */
package com.zennezo.ui.fragment.discussion;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import app.adapter2.CommunityMessagesAdapter;
import app.adapter2.ObjectClickListener;
import app.consent.util.IntentActions;
import app.consent2.CommonUtils;
import app.dailydeals.DailyDealsLoader;
import app.feed.model.AccountSettings;
import app.feed.model.Topic2;
import app.feed.ui.StatusViews;
import app.helpers.AppHelpers;
import app.linkpreview.model.LinkPreview;
import app.loaders.AccountDataLoader;
import app.loaders.DeeplinkResult;
import app.loaders.VideoResolveLoader;
import app.loaders2.ItemKeySet;
import app.taskloader.Loader;
import app.tracking4.TrackableItem;
import app.tracking4.TrackingManager;
import com.zennezo.ad.Ad;
import com.zennezo.content.commands.TopicStateCommand;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;
import loader2.LoaderCallbacks;

/**
 * Acts as the tracking item, the loader callbacks and the click listener at once, so the labels it
 * reports match the labels its own tracking events use.
 */
public final class DetailCallbacks implements TrackableItem, LoaderCallbacks, ObjectClickListener {

    // Selects which set of loaders this instance handles.
    public final int kind;
    /**
     * Owning fragment; every callback reads or mutates its state, and the
     * requireContext/requireActivity calls made through it throw unless it is attached.
     */
    public final @NonNull CommunityMessagesLinearFragment fragment;

    public DetailCallbacks(@NonNull CommunityMessagesLinearFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    /**
     * The item must be a LinkPreview, or the cast throws; its URL is handed to fragment.shareText
     * as plain text.
     */
    @Override
    public void onItemClick2(View view, Object item) {
        String deleteConfirmationDialogTag = CommunityMessagesLinearFragment.deleteConfirmationDialogTag;
        CommunityMessagesLinearFragment fragment =
                this.fragment;
        LinkPreview linkPreview = (LinkPreview) item;
        String url = linkPreview.getUrl();
        fragment.shareText(url);
    }

    /**
     * Fixed value, the same "Community" string passed to buildDiscussionParams in the tracking
     * events.
     */
    @Override
    public String getSubtitle2() {
        return "Community";
    }

    /**
     * Fixed value, the same "Discussion_detail" string passed to buildDiscussionParams in the
     * tracking events.
     */
    @Override
    public String getLabel2() {
        return "Discussion_detail";
    }

    @Override
    public boolean isDisplayable() {
        return true;
    }

    /**
     * Computed on each call from fragment.sourceParams, so it changes once MessageCallbacks kind 2
     * stores a loaded group there.
     */
    @Override
    public String getTrackingName() {
        CommunityMessagesLinearFragment fragment =
                this.fragment;
        return Ad.createCommunityUnitId(fragment.sourceParams);
    }

    @Override
    public void onItemAction(View view, Object item) {
        LinkPreview linkPreview = (LinkPreview) item;
    }

    /**
     * Returns null when no loader applies: kind 2 with an id other than 168, or with a missing
     * account or message id.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CommunityMessagesLinearFragment fragment =
                this.fragment;
        switch (kind) {
            // Kind 1 ignores the id, so any id requested under this kind builds an
            // AccountDataLoader from the account and URL in args.
            case 1: {
                // Loader 163 resolves the topic's link (loadTopicByUrl writes the keys).
                Account account = AppHelpers.getParcelableCompat(args,
                        CommunityMessagesArgs.USER_EXTRA, Account.class);
                String url = args.getString(CommunityMessagesLinearFragment.urlKey);
                return new AccountDataLoader(fragment.requireContext(), account, url);
            }
            case 2: {
                if (id == 168) {
                    Account account = AppHelpers.getParcelableCompat(args,
                            IntentActions.ACCOUNT_EXTRA, Account.class);
                    String groupType = args.getString(CommunityMessagesLinearFragment.groupTypeKey);
                    int type = CommonUtils.parseIntOrDefault(groupType);
                    String messageToRemove = args.getString(CommunityMessagesLinearFragment.messageIdKey);
                    // Without an account or a message id there is nothing to remove, so navigation
                    // is unlocked and the break falls through to return null.
                    if (account == null || TextUtils.isEmpty(messageToRemove)) {
                        fragment.setNavigationLocked(false);
                        break;
                    } else {
                        // The lock lasts while the removal runs; onLoadFinished for id 168
                        // releases it whatever the outcome.
                        fragment.setNavigationLocked(true);
                    }
                    return new DailyDealsLoader(type, account,
                            fragment.requireContext(), messageToRemove);
                }
                break;
            }
            // Locks navigation before the loader exists; onLoadFinished or onLoaderReset for this
            // kind unlocks it.
            default: {
                Account account = AppHelpers.getParcelableCompat(args,
                        CommunityMessagesArgs.USER_EXTRA, Account.class);
                String likeItemId = args.getString(CommunityMessagesLinearFragment.topicIdKey);
                boolean sendEnabled = args.getBoolean(CommunityMessagesLinearFragment.lockFlagKey);
                fragment.setNavigationLocked(true);
                return new VideoResolveLoader(2,
                        account, fragment.requireContext(),
                        likeItemId, sendEnabled);
            }
        }
        return null;
    }

    /**
     * Every loader handled here delivers an Outcome, which holds either a value or an exception.
     */
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        CommunityMessagesLinearFragment fragment =
                this.fragment;
        switch (kind) {
            case 1: {
                Outcome outcome = (Outcome) data;
                int id = loader.getId();
                if (id == 163) {
                    if (outcome.getException() == null) {
                        DeeplinkResult entryResult = (DeeplinkResult) outcome.getValue();
                        // Only entry type 1 is accepted; any other type throws from the callback
                        // instead of being shown.
                        if (entryResult.entryType != 1) {
                            throw new IllegalArgumentException(
                                    "Unsupported entry type:" + entryResult.entryType);
                        }
                        // The same Topic2 instance is shared by fragment.topic and
                        // adapter.currentUser, so later reads through either see one object.
                        Topic2 topic = fragment.topic = (Topic2) entryResult.entry;
                        CommunityMessagesAdapter adapter = fragment.adapter;
                        adapter.currentUser = topic;
                        fragment.updateTopicState(topic);
                        // With scrollDown set, the topic's position is turned into a page:
                        // position 45 gives 45 / 20 + 1 = page 3, and positions 0 to 19 give page
                        // 1; Integer.MAX_VALUE leaves the range open-ended.
                        if (fragment.scrollDown) {
                            int page = topic.position / 20 + 1;
                            MessageRange mr = new MessageRange(page, Integer.MAX_VALUE);
                            fragment.setPendingPosition(mr);
                        }
                    }
                    // Destroyed on success and on failure alike; on failure the fragment keeps its
                    // previous topic.
                    loader2.LoaderManager2 lm = loader2.LoaderManager.getInstance(fragment);
                    NavigationUtils.destroyLoader(lm, id);
                }
                break;
            }
            case 2: {
                Outcome outcome = (Outcome) data;
                if (loader.getId() == 168) {
                    String deleteConfirmationDialogTag = CommunityMessagesLinearFragment.deleteConfirmationDialogTag;
                    // Unlocked before the outcome is checked, so a failed removal also frees
                    // navigation.
                    fragment.setNavigationLocked(false);
                    loader2.LoaderManager2 lm = loader2.LoaderManager.getInstance(fragment);
                    NavigationUtils.destroyLoader(lm, 168);
                    if (outcome.getException() == null) {
                        String messageId = (String) outcome.getValue();
                        // A removed id equal to the topic's subtitle field means the whole topic
                        // went away and the screen closes; any other id is treated as a removed
                        // reply.
                        if (TextUtils.equals(messageId, fragment.topic.subtitle)) {
                            handleTopicDelete(fragment);
                        } else {
                            TrackingManager tracker = fragment.getTracker();
                            Topic2 t = fragment.topic;
                            tracker.dispatchEvent(null,
                                    "Delete_reply",
                                    tracker.buildDiscussionParams(
                                            "Community",
                                            "Discussion_detail",
                                            t.category, t.title, null, null));
                            // Runs after the tracking event, using the id returned by the loader.
                            fragment.scrollToMessage(messageId);
                        }
                    } else {
                        // Failures show a snackbar anchored above the compose layout, and only
                        // when the Outcome carries a non-empty message.
                        String message = outcome.getMessage();
                        if (!TextUtils.isEmpty(message)) {
                            (StatusViews.createSnackbar(
                                    fragment.loadingView,
                                    message,
                                    0,
                                    1)
                                    .setAnchorView(fragment.composeLayout))
                                    .show();
                        }
                    }
                }
                break;
            }
            default: {
                Outcome outcome = (Outcome) data;
                String deleteConfirmationDialogTag = CommunityMessagesLinearFragment.deleteConfirmationDialogTag;
                // Unlocks for any id delivered to this kind, before the id check.
                fragment.setNavigationLocked(false);
                int id = loader.getId();
                if (id == 174) {
                    loader2.LoaderManager2 lm = loader2.LoaderManager.getInstance(fragment);
                    NavigationUtils.destroyLoader(lm, id);
                    // Reloads the topic only when the loader succeeded and its Boolean value is
                    // true; a false result leaves the current topic shown.
                    if (outcome.getException() == null && (Boolean) outcome.getValue()) {
                        fragment.loadTopicByUrl(false);
                    }
                }
                break;
            }
        }
    }

    /**
     * Only the default kind locks navigation in onCreateLoader without another unlock path, so
     * only it unlocks here, which keeps a reset loader from leaving navigation locked.
     */
    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        switch (kind) {
            case 1:
            case 2:
                break;
            default: {
                String deleteConfirmationDialogTag = CommunityMessagesLinearFragment.deleteConfirmationDialogTag;
                CommunityMessagesLinearFragment discussionFragment =
                        this.fragment;
                discussionFragment.setNavigationLocked(false);
                break;
            }
        }
    }

    /**
     * Order matters: tracking and the leave command read fragment.topic before the activity is
     * finished. The result intent carries TOPIC_DELETED_EXTRA=true with RESULT_OK for the caller.
     */
    private static void handleTopicDelete(@NonNull CommunityMessagesLinearFragment fragment) {
        Topic2 topic = fragment.topic;
        String topicSubtitle = topic.subtitle;
        TrackingManager tracker = fragment.getTracker();
        Topic2 t = fragment.topic;
        tracker.dispatchEvent(null,
                "Delete_discussion",
                tracker.buildDiscussionParams(
                        "Community",
                        "Discussion_detail",
                        t.category, t.title, null, null));
        ItemKeySet followStatus = fragment.followStatus;
        // followStatus stays null until DiscussionCallbacks kind 1 delivers it; the leave command
        // is only sent for a topic in that set and when shouldSync(1) holds for the current
        // account settings.
        if (followStatus != null && followStatus.containsItem(topic)) {
            AccountSettings accountSettings = fragment.presenter.getAuthState();
            if (accountSettings.shouldSync(1)) {
                TopicStateCommand cmd = TopicStateCommand.createLeave(accountSettings.account,
                        topic);
                Context context = fragment.getContext();
                cmd.execute(context, null);
            }
        }
        Activity activity = fragment.requireActivity();
        // A fresh Intent holds only the deleted flag as the activity result data.
        Intent argData = new Intent();
        argData.putExtra(CommunityMessagesArgs.TOPIC_DELETED_EXTRA, true);
        activity.setResult(Activity.RESULT_OK, argData);
        activity.finish();
    }
}
