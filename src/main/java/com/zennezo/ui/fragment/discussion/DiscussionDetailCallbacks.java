/*
 * Supplies the discussion tree screen's tracking labels and group-tap handling, and runs loaders
 * for the topic page (kind 2), the hidden-message filter (kind 3) and user reports (any other
 * kind). A topic page result is applied to the fragment and adapter, then offered to the pending
 * TreeLoadAction, which is dropped once it reports it is done. The hidden-message filter is stored
 * on both the fragment and the adapter. A finished report shows a snackbar, for id 178 also
 * ignores the author, and removes the reported message.
 */
package com.zennezo.ui.fragment.discussion;

import app.adapter2.DiscussionAdapter;
import app.adapter2.ObjectClickListener;
import app.loaders2.MessageIdLoader;
import app.loaders2.MessageIdSetFilter;
import app.loaders2.ReportUserLoader;
import app.helpers.AppHelpers;
import app.consent.util.IntentActions;
import app.loaders.AccountInfoLoader;
import app.feed.model.FeedPage;
import app.feed.model.Group2;
import app.feed.model.GroupTypeCodec;
import app.feed.model.Message2;
import app.tracking4.TrackableItem;
import app.feed.ui.StatusViews;

import com.zennezo.R;
import com.zennezo.ad.Ad;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.Objects;

public final class DiscussionDetailCallbacks implements TrackableItem, LoaderManager.LoaderCallbacks, ObjectClickListener {

    // Selects which set of loaders this instance serves
    public final int kind;
    /**
     * Owning screen; the tracking name and all loader results are read from or written to this
     * fragment.
     */
    public final CommunityMessagesTreeFragment fragment;

    public DiscussionDetailCallbacks(CommunityMessagesTreeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onItemClick2(View v, Object item) {
        Group2 group = (Group2)item;
        // Any tapped group leads to the same requestGroupAction(true) call.
        fragment.requestGroupAction(true);
    }

    @Override
    public String getLabel2() {
        // This label and the "Community" subtitle match the strings CommunityMessagesCallbacks
        // passes to tracking and video placement.
        return "Discussion_detail";
    }

    @Override
    public boolean isDisplayable() {
        return true;
    }

    @Override
    public String getTrackingName() {
        // The unit id is derived from the fragment's current topic each time it is asked for.
        return Ad.createCommunityUnitId(fragment.topic);
    }

    @Override
    public String getSubtitle2() {
        return "Community";
    }

    @Override
    public void onItemAction(View v, Object item) {
        Group2 group = (Group2)item;
        // The tapped group's iconUrl field is what CommunityActivity.createIntent receives.
        Intent intent = CommunityActivity.createIntent(v.getContext(),
                group.iconUrl);
        fragment.startActivity(intent);
    }

    // Loader callbacks
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CommunityMessagesTreeFragment fragment = this.fragment;
        switch (kind) {
            case 2: {
                // Kind 2 builds its loader for any id, but onLoadFinished acts only on id 162.
                Account user = AppHelpers.getParcelableCompat(args, CommunityMessagesArgs.USER_EXTRA, Account.class);
                // The load actions write the topic id and the encoded group type (LoadMessagesAction).
                String topicId = args.getString(CommunityMessagesTreeFragment.TOPIC_ID_EXTRA);
                // The group type arrives in args as a string and is decoded to the int the loader
                // expects.
                int groupType = GroupTypeCodec.decode(args.getString(CommunityMessagesTreeFragment.GROUP_TYPE_EXTRA));
                Context context = fragment.requireContext();
                // Whether ads are included is fixed when the loader is created; toggling
                // isAdsEnabled later does not affect a running load.
                boolean withAd = fragment.isAdsEnabled;
                return new AccountInfoLoader(groupType, user, context, topicId, withAd);
            }
            case 3:
                // Kind 3 builds a loader only for id 169 and returns null for any other id.
                return id == 169
                        ? new MessageIdLoader(fragment.requireContext(),
                        args.getLong(IntentActions.ACCOUNT_ID_EXTRA))
                        : null;
            default: {
                fragment.setActivityProgress(true);
                // Ids 177 and 178 build the same ReportUserLoader; they differ only in how the
                // result is handled.
                if (id != 177 && id != 178) {
                    throw new IllegalArgumentException();
                }
                Account user = AppHelpers.getParcelableCompat(args, CommunityMessagesArgs.USER_EXTRA, Account.class);
                Message2 message = AppHelpers.getParcelableCompat(args, CommunityMessagesTreeFragment.messageKey, Message2.class);
                // The report reason is taken from the usernameKey entry in args.
                String reason = args.getString(CommunityMessagesTreeFragment.usernameKey);
                Context context = fragment.requireContext();
                return new ReportUserLoader(context, user, message, reason);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        CommunityMessagesTreeFragment fragment = this.fragment;
        switch (kind) {
            case 2: {
                Outcome out = (Outcome) result;
                int id = loader.getId();
                if (id == 162) {
                    // On failure nothing is applied, but the loader is still destroyed below.
                    if (out.getException() == null) {
                        fragment.applyTopicLoadResult(out);
                        FeedPage feedPage = (FeedPage) out.getValue();
                        fragment.adapter.setDetails(feedPage);
                        fragment.loadReactions(feedPage); // the opening post's reaction, as the replies' pages ask

                        TreeLoadAction action = fragment.pendingAction;
                        // The pending action sees each loaded page and is cleared only when
                        // onItemsLoaded returns true, so an action still waiting for a later page
                        // stays pending.
                        if (action != null && action.onItemsLoaded(fragment, feedPage)) {
                            fragment.pendingAction = null;
                        }
                    }
                    // Destroying only while attached lets a later load with id 162 start a new
                    // request rather than redeliver this page.
                    if (fragment.getHost() != null) {
                        NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), id);
                    }
                }
                return;
            }
            case 3: {
                Outcome out = (Outcome) result;
                // Without an adapter the result is ignored, and the fragment's hiddenMessages is
                // left unchanged.
                if (loader.getId() == 169 && fragment.adapter != null) {
                    MessageIdSetFilter filter = (MessageIdSetFilter) out.getValue();
                    if (filter == null) {
                        // A null result becomes MessageIdSetFilter.EMPTY, so hiddenMessages is
                        // never set to null here.
                        filter = MessageIdSetFilter.EMPTY;
                    }
                    fragment.hiddenMessages = filter;
                    DiscussionAdapter adapter = fragment.adapter;
                    // The adapter redraws only when the new filter differs by equals from the one
                    // it holds.
                    if (!Objects.equals(adapter.wordFilter, filter)) {
                        adapter.wordFilter = filter;
                        adapter.notifyDataChanged();
                    }

                    // The topic views are refreshed even when the filter is unchanged, provided a
                    // discussion is loaded.
                    if (fragment.discussion != null) {
                        fragment.updateViewsForTopic(fragment.discussion);
                    }
                }
                return;
            }
            default: {
                Outcome out = (Outcome) result;
                // Progress is cleared for success and failure alike.
                fragment.setActivityProgress(false);
                if (out.getException() == null) {
                    ReportUserLoader aLoader = (ReportUserLoader)loader;
                    // The loader's user field holds the reported Message2, whose author name fills
                    // the success text.
                    Message2 user = aLoader.user;
                    (StatusViews.createSnackbar(fragment.getListView(),
                                    fragment.getListView().getContext().getString(R.string.report_user_success_format, user.author.name),
                                    -1,
                                    0)
                            .setAnchorView(fragment.composeLayout))
                            .show();
                    int loadId = loader.getId();
                    // Id 178 also marks the author as ignored; both ids then remove the reported
                    // message.
                    if (loadId == 178) {
                        fragment.toggleIgnoreUser(user.author, true);
                    }
                    fragment.removeMessage(user.messageId, false);
                } else {
                    (StatusViews.createSnackbar(fragment.getListView(),
                                    out.getMessage(),
                                    0,
                                    1)
                            .setAnchorView(fragment.composeLayout))
                            .show();
                }
                // The report loader is destroyed after either outcome, so reporting again creates
                // a new loader.
                NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), loader.getId());
                return;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // no-op
    }
}
