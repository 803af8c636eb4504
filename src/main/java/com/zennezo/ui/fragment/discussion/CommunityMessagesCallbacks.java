package com.zennezo.ui.fragment.discussion;

import app.adapter2.CommunityMessagesAdapter;
import app.adapter2.DiscussionAdapter;
import app.adapter2.ObjectActionListener;
import app.adapter2.ParcelableActionListener;
import app.consent2.CommonUtils;
import app.loaders2.GuidItemLoader;
import data.GuidItemResult;
import app.loaders2.ItemKeySet;
import app.loaders2.ViewedItemsLoader;
import app.ads2.ContactInfo;
import app.ads2.VideoEntry;
import app.helpers.AppHelpers;
import app.consent.util.IntentActions;
import app.article.adapter.ItemActionListener;
import app.loaders.VideoPair;
import app.feed.model.AccountSettings;
import app.feed.model.Group2;
import app.feed.model.Message2;
import app.feed.model.Topic2;
import app.dailydeals.DailyDealsLoader;
import app.tracking4.TrackingManager;
import app.util.AbstractEncoder;
import app.feed.ui.StatusViews;

import com.zennezo.R;
import com.zennezo.ad.AdManager;
import com.zennezo.content.commands.TopicCommand;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.fragment.FragmentActionHandler;
import com.zennezo.ui.fragment.FragmentLifecycleListener;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.video.VideoActivity;
import com.zennezo.utils.Outcome;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.Objects;

/**
 * One instance serves one loader family chosen by kind. It reads and writes fragment fields
 * directly, so results are applied to whatever state the fragment holds at delivery time.
 */
public final class CommunityMessagesCallbacks implements
        ParcelableActionListener, ObjectActionListener, LoaderManager.LoaderCallbacks, ItemActionListener, ItemCallback {

    // Selects which set of loaders this instance serves
    public final int kind;
    public final CommunityMessagesTreeFragment fragment;

    /**
     * kind 2 handles loader 160 and kind 3 handles loader 165. Any other kind falls to the branch
     * for loader 176.
     */
    public CommunityMessagesCallbacks(CommunityMessagesTreeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onItemClick2(View view, Object item) {
        ContactInfo contactInfo = (ContactInfo) item;
        CommunityMessagesTreeFragment fragment = this.fragment;
        TrackingManager tracker = fragment.getTracker();
        Topic2 discussion = fragment.discussion;
        tracker.dispatchEvent(
                null,
                "Tap_related_article",
                tracker.buildParams("Community", "Discussion_detail",
                        discussion.category, discussion.title, null, discussion.source));

        fragment.openDeepLink(contactInfo.email);
    }

    @Override
    public void onParcelableAction(View view, Parcelable item) {
        Message2 message = (Message2) item;
        PopupMenu menu = new PopupMenu(view.getContext(), view);
        Menu m = menu.getMenu();
        CommunityMessagesTreeFragment fragment = this.fragment;
        AccountSettings accountSettings = fragment.presenter.getAuthState();

        // A null message means the menu was opened for the topic rather than a reply. In that case
        // the only entry offered is delete.
        if (message != null) {
            m.add(0, R.id.to_reply, 0, R.string.reply);
            CommunityMessagesTreeFragment.addLikeMenuItem(m, accountSettings, message, fragment.hiddenUsers);
            CommunityMessagesTreeFragment.addModeratorMenuItems(m,
                    accountSettings,
                    fragment.discussion,
                    message);
            CommunityMessagesTreeFragment.addIgnoreMenuItem(m,
                    accountSettings,
                    message,
                    fragment.discussion,
                    fragment.hiddenMessages);
            CommunityMessagesTreeFragment.addLockMenuItem(m,
                    accountSettings,
                    fragment.discussion,
                    fragment.topic);
            Group2 topic = fragment.topic;

            // Viewing the post with replies is offered to admins or when hasCommentAuthor holds
            // for the topic and the account's lastUpdated.
            if("admin".equalsIgnoreCase(accountSettings.role) || AbstractEncoder.hasCommentAuthor(topic, accountSettings.lastUpdated)) {
                m.add(0, R.id.to_post_replies, 0, R.string.view_post_with_replies);
            }

            topic = fragment.topic;
            // Report user is hidden for admins, for the original author, for comment authors, and
            // on the viewer's own message. It is offered only when all four checks fail.
            if (!"admin".equalsIgnoreCase(accountSettings.role)
                    && !AbstractEncoder.isOriginalAuthor(topic, accountSettings.lastUpdated) && !AbstractEncoder.hasCommentAuthor(topic, accountSettings.lastUpdated)
                    && !CommunityMessagesTreeFragment.isOwnMessage(accountSettings, message)) {
                m.add(0, R.id.to_send_report_user, 0, R.string.report_user);
            }
        } else {
            m.add(0, R.id.to_delete, 0, R.string.delete_topic_dialog_title);
        }

        // The handler receives the same message, which may be null in the topic case, so its item
        // handling must accept null.
        menu.setOnMenuItemClickListener(new FragmentActionHandler(2, this, message));
        menu.show();
    }

    @Override
    public void onItemSelected(FragmentLifecycleListener listener) {
        // Registers the listener with the fragment's lifecycle helper. onItemUpdated removes it
        // again.
        this.fragment.lifecycleHelper.addListener(listener);
    }

    @Override
    public void onItemUpdated(FragmentLifecycleListener listener) {
        this.fragment.lifecycleHelper.removeListener(listener);
    }

    @Override
    public void onItemAction(View view, VideoEntry item) {
        Bundle args = new Bundle();
        VideoActivity.putSingleFeed(args, item, false);
        CommunityMessagesTreeFragment fragment = this.fragment;
        VideoActivity.putPlacement("Community", "Discussion_detail", args, "Inline_community");
        Context context = fragment.getContext();
        VideoPair videoPair = fragment.loadingHelper;
        Bundle extras = null;
        // Extras are built only when a loadingHelper exists. Otherwise putAdUnit receives null
        // extras and no "ugc" flag is set.
        if (videoPair != null) {
            extras = AdManager.buildNativeArticleAdExtras(null, videoPair.source.contentUrl);
            extras.putString("ugc", "1");
        }
        VideoActivity.putAdUnit(args, fragment.trackableItem.getTrackingName(), extras);
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtras(args);
        fragment.startActivity(intent);
    }

    // Loader callbacks
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (kind) {
            case 2: {
                Topic2 topic = (Topic2) AppHelpers.getParcelableCompat(args, CommunityMessagesArgs.TOPIC_EXTRA, Topic2.class);
                // For id 160, args must carry TOPIC_EXTRA because its groupType and subtitle feed
                // the loader. Any other id yields null.
                return id == 160
                        ? new ViewedItemsLoader(fragment.requireContext(),
                        args.getLong(IntentActions.ACCOUNT_ID_EXTRA),
                        topic.groupType,
                        topic.subtitle)
                        : null;
            }
            case 3: {
                DailyDealsLoader loader = null;
                if (id == 165) {
                    Account user = (Account) AppHelpers.getParcelableCompat(args, CommunityMessagesArgs.USER_EXTRA, Account.class);
                    int groupType = CommonUtils.parseIntOrDefault(args.getString(CommunityMessagesTreeFragment.groupTypeKey));
                    String topicId = args.getString(CommunityMessagesTreeFragment.deleteIdKey);
                    CommunityMessagesTreeFragment fragment = this.fragment;
                    // Progress is switched on only when a loader is actually returned. With no
                    // user or an empty topic id it is switched off and null is returned, because
                    // no onLoadFinished will arrive to clear it.
                    if (user != null && !TextUtils.isEmpty(topicId)) {
                        fragment.setActivityProgress(true);
                        loader = new DailyDealsLoader(groupType, user, fragment.requireContext(), topicId);
                    } else {
                        fragment.setActivityProgress(false);
                    }
                }
                return loader;
            }
            default:
                return id == 176
                        ? new GuidItemLoader(fragment.requireContext(),
                        args.getLong(IntentActions.ACCOUNT_ID_EXTRA),
                        (Group2) AppHelpers.getParcelableCompat(args, CommunityMessagesArgs.GROUP_EXTRA, Group2.class))
                        : null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        CommunityMessagesTreeFragment fragment = this.fragment;
        switch (kind) {
            case 2: {
                Outcome out = (Outcome) result;
                if (loader.getId() == 160) {
                    ItemKeySet keys = (ItemKeySet) out.getValue();
                    // The viewed set is replaced, and the options menu rebuilt, only when the set
                    // actually changed. The rebuild is skipped while detached, where
                    // requireActivity would throw.
                    if (!Objects.equals(fragment.viewFilter, keys)) {
                        fragment.viewFilter = keys;
                        if (fragment.getHost() != null) {
                            fragment.requireActivity().invalidateOptionsMenu();
                        }
                    }
                }
                return;
            }
            case 3: {
                Outcome out = (Outcome) result;
                if (loader.getId() == 165) {
                    // Progress is cleared and loader 165 destroyed before the result is handled,
                    // so a retained loader does not redeliver the same delete result and repeat
                    // the tracking, finish or removal.
                    fragment.setActivityProgress(false);
                    NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), 165);
                    if (out.getException() == null) {
                        String deletedId = (String) out.getValue();
                        // A returned id equal to the discussion's subtitle means the whole topic
                        // was deleted. Any other id is treated as a single reply and removed from
                        // the list.
                        if (TextUtils.equals(deletedId, fragment.discussion.subtitle)) {
                            Topic2 discussion = fragment.discussion;
                            TrackingManager tracker = fragment.getTracker();
                            Topic2 current = fragment.discussion;
                            tracker.dispatchEvent(null, "Delete_discussion",
                                    tracker.buildParams("Community", "Discussion_detail",
                                            current.category, current.title, null, null));
                            ItemKeySet keys = fragment.viewFilter;
                            // The topic command runs only when the deleted topic is in the current
                            // viewed set and the account has flag 1. Otherwise only the screen
                            // result is set.
                            if (keys != null && keys.containsItem(discussion)) {
                                AccountSettings accountSettings = fragment.presenter.getAuthState();
                                if (accountSettings.shouldSync(1)) {
                                    TopicCommand.forTopic(accountSettings.account, discussion)
                                            .execute(fragment.getContext(), null);
                                }
                            }
                            Activity activity = fragment.getActivity();
                            Intent intent = new Intent();
                            intent.putExtra(CommunityMessagesArgs.TOPIC_DELETED_EXTRA, true);
                            // The caller receives RESULT_OK with TOPIC_DELETED_EXTRA set to true, and
                            // the screen closes because its topic no longer exists.
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        } else {
                            TrackingManager tracker = fragment.getTracker();
                            Topic2 discussion = fragment.discussion;
                            tracker.dispatchEvent(null, "Delete_reply",
                                    tracker.buildParams("Community", "Discussion_detail",
                                            discussion.category, discussion.title, null, null));
                            fragment.removeMessage(deletedId, true);
                        }
                    } else if (!TextUtils.isEmpty(out.getMessage())) {
                        ((CustomSnackbar) StatusViews.createSnackbar(fragment.getListView(), out.getMessage(), 0, 1)
                                .setAnchorView(fragment.composeLayout)).show();
                    }
                }
                return;
            }
            default: {
                Outcome out = (Outcome) result;
                if (loader.getId() == 176) {
                    GuidItemResult res = (GuidItemResult) out.getValue();
                    // The adapter must be a DiscussionAdapter, or the cast throws. The highlight
                    // filter is replaced and the list refreshed on every result, including a null
                    // value.
                    CommunityMessagesAdapter adapter = (DiscussionAdapter) fragment.adapter;
                    adapter.highlightFilter = res;
                    adapter.notifyDataChanged();
                }
                return;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // no-op
    }
}
