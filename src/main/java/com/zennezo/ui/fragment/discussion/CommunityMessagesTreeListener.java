/*
 * Single listener for CommunityMessagesTreeFragment that answers many interfaces: reaction and
 * message clicks, network changes, deep links, account and preview lookups, reaction results, ad
 * closes, errors and message editing. Only onItemClick2 and get read kind; every other method
 * behaves the same for all kinds. When the account settings report shouldSync(2), actions run
 * directly, through the reaction popup or the edit loader. Otherwise the message is bundled with
 * its arguments and passed to fragment.executeRequest. Reactions live in the adapter's
 * idCache.reactionIds keyed by message id, and onResult merges new ones into it.
 */
package com.zennezo.ui.fragment.discussion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.PopupWindow;

import supplier.AccountSupplier;
import app.adapter2.DiscussionAdapter;
import app.adapter2.ObjectActionListener;
import app.adapter2.ParcelableClickListener;
import app.adapter2.StringListener;
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import app.community2.TransientBarDismissListener;
import app.feed.ui.ItemCallback;
import app.feed.ui.StatusViews;
import app.linkpreview.LinkPreviewLoaderHolder;
import loader2.LoaderManager;
import app.loaders.ResultListener;
import app.feed.model.AccountSettings;
import app.feed.model.UserReactions;
import app.feed.model.Message2;
import app.feed.model.Topic2;
import app.network.NetworkAvailabilityListener;
import app.proxy.reflect.BadgeResolver;
import app.tracking4.TrackingManager;

import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.viewholders.OnBannerAdCloseListener;
import com.zennezo.ad.viewholders.OnNativeAdCloseListener;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.fragment.ErrorListener;

public final class CommunityMessagesTreeListener implements OnNativeAdCloseListener, OnBannerAdCloseListener,
        ItemCallback, AccountSupplier, StringListener, ErrorListener, ObjectActionListener,
        ParcelableClickListener, BackToTopProvider, ResultListener, NetworkAvailabilityListener {
    /**
     * Picks the branch in onItemClick2 (8 or any other value) and in get (3, 5 or any other
     * value).
     */
    public final int kind;
    public final CommunityMessagesTreeFragment fragment;

    public CommunityMessagesTreeListener(
            CommunityMessagesTreeFragment fragment,
            int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onItemClick2(View v, Object object) {
        final CommunityMessagesTreeFragment fragment = this.fragment;
        final Message2 message = (Message2) object;
        switch (kind) {
            case 8: {
                if (fragment.presenter.getAuthState().shouldSync(2)) {
                    // An existing reaction is cleared, otherwise the reaction popup is shown
                    // The adapter's reaction store holds the account's reaction per message id.
                    Integer current = fragment.adapter.idCache.reactionIds.get(message.messageId);
                    // A stored reaction of 0 counts as none, so both null and 0 open the popup; a
                    // stored 2, for example, leads to reactToMessage(message, 0).
                    if (current != null && current != 0) {
                        fragment.reactToMessage(message, 0);
                    } else {
                        // Only one tooltip popup is kept: the old one is dismissed before the new
                        // one replaces it in tooltipPopup.
                        PopupWindow window = fragment.tooltipPopup;
                        if (window != null) {
                            window.dismiss();
                        }
                        fragment.tooltipPopup = BadgeResolver.createMessagePopup(v, message, fragment.popupListener);
                    }
                } else {
                    // Without sync, the message and reaction type 0 are bundled under the
                    // fragment's keys and passed to executeRequest with 14 and 4.
                    Bundle args = new Bundle(2);
                    args.putParcelable(CommunityMessagesTreeFragment.pendingItemKey, message);
                    args.putInt(CommunityMessagesTreeFragment.reactionTypeKey, 0);
                    fragment.executeRequest(14, 4, args);
                }
                break;
            }
            default: {
                // Logs a "View_all_reactions" event with the discussion's category, title and
                // pinned flag, then opens CommunityActivity with the message and topic as extras;
                // fragment.discussion must be non-null here.
                TrackingManager tracker = fragment.getTracker();
                Topic2 topic = fragment.discussion;
                tracker.dispatchEvent(null, "View_all_reactions", tracker.buildDiscussionParams("Community",
                        "Discussion_detail", topic.category, topic.title, null, topic.pinned));
                Intent intent = new Intent(v.getContext(), CommunityActivity.class);
                Bundle extras = new Bundle();
                CommunityActivity.putDiscussionArgs(extras, v.getContext(), message, fragment.topic);
                intent.putExtras(extras);
                fragment.startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onAvailabilityChanged(boolean networkState) {
        final CommunityMessagesTreeFragment fragment = this.fragment;
        // Topic details are reloaded only when the network becomes available; losing it is
        // ignored.
        if (networkState) {
            fragment.loadTopicDetails(LoaderManager.create(fragment), false);
        }
    }

    @Override
    public void onParcelableClick(View v, Parcelable parcelable) {
        final Message2 message = (Message2) parcelable;
        final CommunityMessagesTreeFragment fragment = this.fragment;
        // Same rule as kind 8 of onItemClick2, except that the popup opens here even when a
        // reaction is already stored.
        if (fragment.presenter.getAuthState().shouldSync(2)) {
            if (fragment.tooltipPopup != null) {
                fragment.tooltipPopup.dismiss();
            }
            fragment.tooltipPopup = BadgeResolver.createMessagePopup(v, message, fragment.popupListener);
            return;
        }

        Bundle args = new Bundle(2);
        args.putParcelable(CommunityMessagesTreeFragment.pendingItemKey, message);
        args.putInt(CommunityMessagesTreeFragment.reactionTypeKey, 0);
        fragment.executeRequest(14, 4, args);
    }

    @Override
    public void onStringReceived(String html) {
        // The string is passed unchanged to the fragment's deep link handling.
        fragment.openDeepLink(html);
    }

    @Override
    public Object get() {
        final CommunityMessagesTreeFragment fragment = this.fragment;
        switch (kind) {
            case 3:
                return fragment.presenter.getAuthState();
            case 5:
                return fragment.presenter.getAuthState().account;
            default:
                // Returns the link preview holder, or null when the fragment has no host, so
                // requireContext is only reached while attached.
                return fragment.getHost() != null ?
                        LinkPreviewLoaderHolder.getInstance(fragment.requireContext()) : null;
        }
    }

    @Override
    public void onResult(UserReactions result) {
        final DiscussionAdapter adapter = fragment.adapter;
        // Null or empty results leave the cache and the list untouched; otherwise incoming entries
        // overwrite existing ones for the same message ids.
        if (adapter != null && result != null && !result.reactionIds.isEmpty()) {
            adapter.idCache.reactionIds.putAll(result.reactionIds);
            adapter.notifyDataChanged();
        }
    }

    @Override
    public void onReactionSelected(final Message2 item, int reaction) {
        final CommunityMessagesTreeFragment fragment = this.fragment;
        fragment.reactToMessage(item, reaction);
    }

    @Override
    public void onCloseAd(AbstractAdEntry<?> entry) {
        final CommunityMessagesTreeFragment fragment = this.fragment;
        // Both ad close callbacks record the same hide event; the entry and request themselves are
        // not used.
        fragment.getTracker().trackHideAd("Community", "Discussion_detail");
    }

    @Override
    public void onCloseBannerAd(BannerAdRequest request) {
        final CommunityMessagesTreeFragment fragment = this.fragment;
        fragment.getTracker().trackHideAd("Community", "Discussion_detail");
    }

    @Override
    public void onError(int resId) {
        final CommunityMessagesTreeFragment fragment = this.fragment;
        // With no view there is nowhere to attach the snackbar, so the error is dropped.
        View rootView = fragment.getView();
        if (rootView != null) {
            final CustomSnackbar snackBar = StatusViews.createSnackbar(
                    rootView,
                    StatusViews.getMessageText(resId, rootView),
                    0,
                    1);
            // visibleSnackbar is cleared while the new bar gets its dismiss listener and is set
            // afterwards; the bar is shown only while the fragment's menu is visible, but it is
            // remembered either way.
            fragment.visibleSnackbar = null;
            snackBar.addCallback(new TransientBarDismissListener(fragment, 13));
            if (fragment.isMenuVisible()) {
                snackBar.show();
            }
            fragment.visibleSnackbar = snackBar;
        }
    }

    @Override
    public void onItemSelected(Message2 message) {
        final CommunityMessagesTreeFragment fragment = this.fragment;
        final Topic2 topic = fragment.discussion;
        final AccountSettings settings = fragment.presenter.getAuthState();
        // Editing needs a loaded discussion; with none the call does nothing.
        if (topic != null) {
            final Bundle params = new Bundle();
            params.putParcelable(CommunityMessagesArgs.USER_EXTRA, settings.account);
            params.putParcelable(CommunityMessagesTreeFragment.messageKey, message);
            params.putString(CommunityMessagesTreeFragment.groupTitleKey, topic.category);
            params.putString(CommunityMessagesTreeFragment.topicTitleKey, topic.title);
            params.putBoolean(CommunityMessagesTreeFragment.previewEnabledKey, false);
            if (settings.shouldSync(2)) {
                // The edit loader's callbacks destroy it through androidx's manager, so it runs there.
                androidx.loader.app.LoaderManager lm = androidx.loader.app.LoaderManager.getInstance(fragment);
                // initLoader is skipped while loader 175 exists, so repeated taps do not start a
                // second edit.
                if (lm.getLoader(175) == null) {
                    lm.initLoader(175, params, fragment.loaderCallbacks);
                }
            } else {
                // Without sync, the edit parameters go to executeRequest with 11 and 4.
                fragment.executeRequest(11, 4, params);
            }
        }
    }
}
