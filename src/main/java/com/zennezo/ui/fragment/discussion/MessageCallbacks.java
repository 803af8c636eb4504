/*
 * Ties CommunityMessagesLinearFragment to three loader flows chosen by kind, plus two click
 * handlers. Kind 1 (loader 161) sends a reply: onCreateLoader sets the sending state and builds a
 * FormBroadcastLoader from args, and onLoadFinished clears that state, tracks the reply, resets
 * the compose box, offers a jump to the new message's page and resets the paginator. Kind 2
 * (loaders 165 and 166) stores a loaded group in fragment.sourceParams, which
 * DetailCallbacks.getTrackingName and DiscussionCallbacks.onRefresh read, then opens the community
 * or loads ads and counters. Any other kind (loader 175) fills fragment.articleMetas and puts the
 * first article meta that matches a topic tag in the adapter header.
 */
package com.zennezo.ui.fragment.discussion;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.adapter2.CommunityMessagesAdapter;
import app.adapter2.ObjectActionListener;
import app.ads2.VideoEntry;
import app.article.adapter.ItemActionListener;
import app.consent.util.IntentActions;
import app.consent2.CommonUtils;
import app.feed.model.Group2;
import app.feed.model.Topic2;
import app.feed.model.TopicTag;
import app.feed.ui.StatusViews;
import app.helpers.AppHelpers;
import app.loaders.AccountDataLoader;
import app.loaders.AccountTextLoader;
import app.loaders.FormBroadcastLoader;
import app.loaders.MediaPair;
import app.loaders.VideoPair;
import app.tracking4.TrackingManager;
import content.articles.ArticleMeta;
import content.articles.ArticleWidgetGroup;
import com.zennezo.R;
import com.zennezo.ad.AdManager;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.ViewActionListener2;
import com.zennezo.ui.video.VideoActivity;
import com.zennezo.ui.view.ComposeMessageLayout;
import com.zennezo.utils.BundleUtils;
import com.zennezo.utils.Outcome;
import java.util.ArrayList;
import app.taskloader.Loader;
import loader2.LoaderCallbacks;

public final class MessageCallbacks implements
        ObjectActionListener,
        LoaderCallbacks,
        ItemActionListener {

    // Selects which set of loaders this instance handles.
    public final int kind;
    public final @NonNull CommunityMessagesLinearFragment fragment;

    public MessageCallbacks(@NonNull CommunityMessagesLinearFragment fragment,
                            int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    /**
     * The item must be a Topic2; its ctaText is shared as text after a Tap_related_discussion
     * event is tracked for the current topic.
     */
    @Override
    public void onItemClick2(View view, Object item) {
        CommunityMessagesLinearFragment fragment =
                this.fragment;
        Topic2 topic = (Topic2) item;
        String articleUrl = topic.ctaText;
        TrackingManager tracker = fragment.getTracker();
        Topic2 t = fragment.topic;
        tracker.dispatchEvent(null,
                "Tap_related_discussion",
                tracker.buildDiscussionParams(
                        "Community",
                        "Discussion_detail",
                        t.category, t.title, null, t.pinned));
        fragment.shareText(articleUrl);
    }

    /**
     * Builds VideoActivity extras for a single video with fixed placement labels. Native ad
     * extras, tagged "ugc"="1", are added only when fragment.pendingRequest is set; otherwise the
     * ad unit gets null extras.
     */
    @Override
    public void onItemAction(View view, VideoEntry videoEntry) {
        Bundle extras = new Bundle();
        VideoActivity.putSingleFeed(extras, videoEntry, false);
        CommunityMessagesLinearFragment fragment = this.fragment;
        VideoActivity.putPlacement(
                "Community",
                "Discussion_detail", extras,
                "Inline_community");
        Context context = fragment.getContext();
        VideoPair request = fragment.pendingRequest;
        Bundle extraData = null;
        if (request != null) {
            extraData = AdManager.buildNativeArticleAdExtras(null,
                    request.source.contentUrl);
            extraData.putString("ugc", "1");
        }
        // The ad unit name comes from fragment.onMenuListener's tracking name, not from this
        // object.
        VideoActivity.putAdUnit(extras, fragment.onMenuListener.getTrackingName(), extraData);
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtras(extras);
        fragment.startActivity(intent);
    }

    /**
     * Returns null for any id that does not match its kind (161, 165/166 or 175).
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (kind) {
            case 1: {
                if (id == 161) {
                    CommunityMessagesLinearFragment fragment =
                            this.fragment;
                    // The sending state is switched on before the loader is built; onLoadFinished
                    // for 161 switches it off on success and on failure alike.
                    fragment.setSendingState(true);
                    Account account = AppHelpers.getParcelableCompat(args,
                            IntentActions.ACCOUNT_EXTRA, Account.class);
                    String groupTitle = args.getString(CommunityMessagesLinearFragment.groupTitleKey);
                    String topicTitle = args.getString(CommunityMessagesLinearFragment.topicTitleKey);
                    CharSequence text = args.getCharSequence(CommunityMessagesLinearFragment.textKey);
                    String groupType = args.getString(CommunityMessagesLinearFragment.groupTypeKey);
                    int type = CommonUtils.parseIntOrDefault(groupType);
                    String replyItemId = args.getString(CommunityMessagesLinearFragment.replyItemIdKey);
                    boolean isTopicReply = args.getBoolean(CommunityMessagesLinearFragment.isTopicReplyKey);
                    Uri[] imagesUris = BundleUtils.getUriArrayFromBundle(args, CommunityMessagesLinearFragment.imagesKey);
                    boolean isPreviewEnabled =
                            args.getBoolean(CommunityMessagesLinearFragment.isPreviewEnabledKey);
                    String replyFrom;
                    String replyTo;
                    // replyItemId goes into exactly one slot: a topic reply sends it as replyFrom
                    // with replyTo null, and a reply to a message sends it as replyTo with
                    // replyFrom null.
                    if (isTopicReply) {
                        replyFrom = replyItemId;
                        replyTo = null;
                    } else {
                        replyFrom = null;
                        replyTo = replyItemId;
                    }
                    return new FormBroadcastLoader(fragment.requireContext(), account, type,
                            groupTitle, topicTitle, replyFrom, replyTo, text, imagesUris,
                            isPreviewEnabled);
                }
                break;
            }
            case 2: {
                // Both ids build the same group loader from groupIdKey; they differ only in what
                // onLoadFinished does with the result.
                if (id == 165 || id == 166) {
                    Account account = AppHelpers.getParcelableCompat(args,
                            IntentActions.ACCOUNT_EXTRA, Account.class);
                    String groupId = args.getString(CommunityMessagesLinearFragment.groupIdKey);
                    return new AccountDataLoader(3, account,
                            fragment.requireContext(), groupId);
                }
                break;
            }
            default: {
                String adUnitId = args.getString(CommunityMessagesLinearFragment.taggingWidgetIdKey);
                Account account = AppHelpers.getParcelableCompat(args,
                        IntentActions.ACCOUNT_EXTRA, Account.class);
                // When ENABLED_EXTRA is absent from args, the flag defaults to true.
                boolean noAds = args.getBoolean(IntentActions.ENABLED_EXTRA, true);
                return id == 175
                        ? new AccountTextLoader(fragment.requireContext(), account, adUnitId, noAds)
                        : null;
            }
        }
        return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        CommunityMessagesLinearFragment fragment =
                this.fragment;
        switch (kind) {
            case 1: {
                Outcome outcome = (Outcome) data;
                if (loader.getId() == 161) {
                    // Cleared first, so the compose UI leaves its sending state whatever the
                    // outcome.
                    fragment.setSendingState(false);
                    if (outcome.getException() == null) {
                        TrackingManager tracker = fragment.getTracker();
                        Topic2 t = fragment.topic;
                        tracker.dispatchEvent(null,
                                "Reply",
                                tracker.buildDiscussionParams(
                                        "Community",
                                        "Discussion_detail",
                                        t.category, t.title, null, null));
                        ComposeMessageLayout composeLayout = fragment.composeLayout;
                        // The compose layout can be null, so it is reset only when it exists.
                        if (composeLayout != null) {
                            composeLayout.reset();
                        }
                        MediaPair request = (MediaPair) outcome.getValue();
                        int position = request.media.position;
                        // The new message's position is shifted by one before being paged with 20
                        // per page; the resulting range goes to ViewActionListener2, so the
                        // snackbar action can jump there.
                        MessageRange mr = CommunityMessagesLinearFragment.pageForPosition(position + 1,
                                20);
                        (StatusViews.showActionMessage(fragment.loadingView,
                                R.string.drawer_community_message_sent,
                                0,
                                0, R.string.community_message_sent_view,
                                new ViewActionListener2(fragment, mr, 2))
                                .setAnchorView(fragment.composeLayout))
                                .show();
                        // After a successful send the paginator is reset, so the list is loaded
                        // again with the new reply.
                        fragment.paginator.reset();
                    } else {
                        (StatusViews.createSnackbar(
                                fragment.loadingView,
                                outcome.getMessage(),
                                0,
                                1)
                                .setAnchorView(fragment.composeLayout))
                                .show();
                    }
                    // The loader is destroyed after either outcome, but only while the fragment
                    // still has a host.
                    if (fragment.getHost() != null) {
                        NavigationUtils.destroyLoader(loader2.LoaderManager.getInstance(fragment), loader.getId());
                    }
                }
                break;
            }
            case 2: {
                Outcome outcome = (Outcome) data;
                String deleteConfirmationDialogTag = CommunityMessagesLinearFragment.deleteConfirmationDialogTag;
                // Unlocks navigation for any result in this kind, even when the group turns out to
                // be null.
                fragment.setNavigationLocked(false);
                Group2 group = (Group2) outcome.getValue();
                // A null group leaves sourceParams unchanged and the loader is not destroyed.
                if (group != null) {
                    // Stored before branching, so both ids and later getTrackingName calls see the
                    // new group.
                    fragment.sourceParams = group;
                    int id = loader.getId();
                    loader2.LoaderManager2 lm = loader2.LoaderManager.getInstance(fragment);
                    // Id 165 opens CommunityActivity from the group's iconUrl, and id 166 loads
                    // ads and counters with the flag set to true.
                    if (id == 165) {
                        fragment.startActivity(CommunityActivity.createIntent(
                                fragment.requireContext(),
                                group.iconUrl
                        ));
                    } else if (id == 166) {
                        fragment.loadAdsAndCounters(lm, true);
                    }
                    NavigationUtils.destroyLoader(lm, id);
                }
                break;
            }
            default: {
                Outcome outcome = (Outcome) data;
                // A null value keeps the previous articleMetas list and the current adapter
                // header.
                if (outcome.getValue() != null) {
                    ArrayList<ArticleMeta> articleMetas = fragment.articleMetas;
                    // Clearing before addAll replaces the list contents rather than appending to
                    // them.
                    articleMetas.clear();
                    ArticleWidgetGroup fetchedWidgetGroup = (ArticleWidgetGroup) outcome.getValue();
                    articleMetas.addAll(fetchedWidgetGroup.items);
                    Topic2 topic = fragment.topic;
                    // The search runs in articleMetas order, and each meta is checked against
                    // every tag before the next meta. For metas [A, B] and tags [B, A], meta A
                    // wins. The match is an exact, case-sensitive equals of tag label against meta
                    // name.
                    if (!topic.tags.isEmpty() && !articleMetas.isEmpty()) {
                        for (int i = 0; i < articleMetas.size(); i++) {
                            for (int j = 0; j < topic.tags.size(); j++) {
                                if (topic.tags.get(j).label.equals(articleMetas.get(i).name)) {
                                    // On a match the divider is removed, the meta becomes the
                                    // adapter header with a CommunityMessagesListener of kind 8 as
                                    // its callbacks, and return stops the search, so at most one
                                    // header is set.
                                    fragment.recyclerView
                                            .removeItemDecoration(fragment.dividerDecoration);
                                    CommunityMessagesAdapter adapter =
                                            fragment.adapter;
                                    CommunityMessagesListener mf =
                                            new CommunityMessagesListener(fragment, 8);
                                    ArticleMeta arMeta = articleMetas.get(i);
                                    adapter.adCallbacks = mf;
                                    adapter.headerData = arMeta;
                                    adapter.notifyDataChanged();
                                    return;
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * No kind reacts to a reset, so state already copied into the fragment stays in place.
     */
    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        switch (kind) {
            case 1:
            case 2:
            default:
                break;
        }
    }
}
