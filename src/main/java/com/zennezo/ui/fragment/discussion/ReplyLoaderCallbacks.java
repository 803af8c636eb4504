package com.zennezo.ui.fragment.discussion;

import android.accounts.Account;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.feed.ui.StatusViews;
import app.helpers.AppHelpers;
import app.loaders.FormBroadcastLoader;
import app.loaders.MediaPair;

import com.zennezo.R;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.BundleUtils;
import com.zennezo.utils.Outcome;

/**
 * Loader 161 of the tree screen: posts the reply that its compose bar sends (see
 * CommunityMessagesTreeFragment.postMessage), as the linear screen's MessageCallbacks kind 1 does.
 * A posted reply empties the compose bar, is told in a snackbar whose "view" button brings the
 * new message into view, and the list reloads with it; a failed one shows the service's message.
 */
public final class ReplyLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    public final CommunityMessagesTreeFragment fragment;

    public ReplyLoaderCallbacks(CommunityMessagesTreeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        fragment.setActivityProgress(true);
        Account account = AppHelpers.getParcelableCompat(args, CommunityMessagesArgs.USER_EXTRA, Account.class);
        // The replied-to id is the topic's opening post for a reply to the topic, else the message.
        String replyItemId = args.getString(CommunityMessagesTreeFragment.itemIdKey);
        boolean topicReply = args.getBoolean(CommunityMessagesTreeFragment.isTopicReplyKey);
        return new FormBroadcastLoader(fragment.requireContext(), account,
                args.getInt(CommunityMessagesTreeFragment.groupTypeKey),
                args.getString(CommunityMessagesTreeFragment.groupTitleKey),
                args.getString(CommunityMessagesTreeFragment.topicTitleKey),
                topicReply ? replyItemId : null,
                topicReply ? null : replyItemId,
                args.getCharSequence(CommunityMessagesTreeFragment.textKey),
                BundleUtils.getUriArrayFromBundle(args, CommunityMessagesTreeFragment.imagesKey),
                args.getBoolean(CommunityMessagesTreeFragment.previewEnabledKey));
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Outcome outcome = (Outcome) data;
        fragment.setActivityProgress(false);
        NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), loader.getId());
        if (outcome.getException() == null) {
            if (fragment.composeLayout != null) {
                fragment.composeLayout.reset();
            }
            MediaPair posted = (MediaPair) outcome.getValue();
            fragment.showSnackbar(R.string.drawer_community_message_sent,
                    new InitialLoadAction(posted.media.position, posted.media.replyPosition), true);
            fragment.paginator.reset();
        } else if (fragment.getView() != null) {
            StatusViews.createSnackbar(fragment.getView(), outcome.getMessage(), 0, 1).show();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        fragment.setActivityProgress(false);
    }
}
