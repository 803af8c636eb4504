/*
 * One listener object that serves the linear messages fragment under several callback interfaces,
 * with kind choosing what get() returns. Each callback forwards to the fragment. A network return
 * reloads ads and counters, a received string is shared, and a closed ad is tracked. An error
 * shows a snackbar anchored to the compose layout, and a selected message starts a loader or a
 * request with a bundle that describes it. All changing state lives in the fragment; the listener
 * keeps only kind and the fragment reference.
 */
package com.zennezo.ui.fragment.discussion;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import app.adapter2.StringListener;
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.viewholders.OnBannerAdCloseListener;
import com.zennezo.ad.viewholders.OnNativeAdCloseListener;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.fragment.ErrorListener;
import app.community2.TransientBarDismissListener;
import app.linkpreview.LinkPreviewLoaderHolder;
import app.feed.model.AccountSettings;
import app.feed.model.Message2;
import app.feed.model.Topic2;
import supplier.AccountSupplier;
import app.feed.ui.ItemCallback;
import app.feed.ui.StatusViews;

public final class CommunityMessagesListener implements ErrorListener, app.network.NetworkAvailabilityListener, OnNativeAdCloseListener, OnBannerAdCloseListener, ItemCallback, AccountSupplier, StringListener {
    /**
     * Chooses the result of get(): 5 gives the auth state's account, 6 gives the link preview
     * holder, and any other value gives the auth state itself.
     */
    public final int kind;
    public final CommunityMessagesLinearFragment fragment;

    public CommunityMessagesListener(@NonNull CommunityMessagesLinearFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    /**
     * The network watch of the screen (InstallerLoaderCallbacks, kind 1; the tree's listener does
     * the same): once the network is back, ads and counters reload.
     */
    @Override
    public void onAvailabilityChanged(boolean positive) {
        String deleteConfirmationDialogTag = CommunityMessagesLinearFragment.deleteConfirmationDialogTag;
        CommunityMessagesLinearFragment fragment = this.fragment;
        // Only a change to available starts work; losing the network does nothing.
        if (positive) {
            loader2.LoaderManager2 lm = loader2.LoaderManager.getInstance(fragment);
            fragment.loadAdsAndCounters(lm, false);
        }
    }

    @Override
    public void onStringReceived(@NonNull String sender) {
        String deleteConfirmationDialogTag = CommunityMessagesLinearFragment.deleteConfirmationDialogTag;
        this.fragment.shareText(sender);
    }

    @Override
    public Object get() {
        Object r;
        CommunityMessagesLinearFragment fragment = this.fragment;

        switch (this.kind) {
            case 5:
                String deleteConfirmationDialogTag1 = CommunityMessagesLinearFragment.deleteConfirmationDialogTag;
                r = fragment.presenter.getAuthState().account;
                break;
            case 6:
                String deleteConfirmationDialogTag2 = CommunityMessagesLinearFragment.deleteConfirmationDialogTag;
                // Returns null when the fragment is not hosted, because requireContext throws in
                // that state.
                r =  fragment.getHost() != null ? LinkPreviewLoaderHolder.getInstance(fragment.requireContext()) : null;
                break;
            default:
                String deleteConfirmationDialogTag3 = CommunityMessagesLinearFragment.deleteConfirmationDialogTag;
                r = fragment.presenter.getAuthState();
        }
        return r;
    }

    @Override
    public void onCloseAd(@NonNull AbstractAdEntry<?> adEntry) {
        String deleteConfirmationDialogTag = CommunityMessagesLinearFragment.deleteConfirmationDialogTag;
        CommunityMessagesLinearFragment fragment = this.fragment;
        // Closing a native ad and closing a banner ad record the same two labels.
        fragment.getTracker().trackHideAd("Community", "Discussion_detail");
    }

    @Override
    public void onCloseBannerAd(@NonNull BannerAdRequest banner) {
        String deleteConfirmationDialogTag = CommunityMessagesLinearFragment.deleteConfirmationDialogTag;
        CommunityMessagesLinearFragment fragment = this.fragment;
        fragment.getTracker().trackHideAd("Community", "Discussion_detail");
    }

    @Override
    public void onError(int code) {
        String deleteConfirmationDialogTag = CommunityMessagesLinearFragment.deleteConfirmationDialogTag;
        CommunityMessagesLinearFragment fragment = this.fragment;
        View view = fragment.getView();
        if (view != null) {
            // The message text is derived from the error code, and the snackbar is anchored to the
            // compose layout.
            CustomSnackbar snackbar = 
                    StatusViews.createSnackbar(view, StatusViews.getMessageText(code, view),
                            0,
                            1).setAnchorView(fragment.composeLayout);
            // The field is cleared while the new snackbar is configured and then set to it. It
            // therefore holds the latest snackbar even when that snackbar is not shown.
            fragment.snackbar = null;
            snackbar.addCallback(new TransientBarDismissListener(fragment, 12));
            // Shown only while the fragment's menu is visible; otherwise it is stored but not
            // displayed.
            if (fragment.isMenuVisible()) {
                snackbar.show();
            }
            fragment.snackbar = snackbar;
        }
    }

    @Override
    public void onItemSelected(Message2 message) {
        CommunityMessagesLinearFragment fragment = this.fragment;
        Topic2 topic = fragment.topic;
        AccountSettings user = fragment.presenter.getAuthState();
        // Without a loaded topic, selecting a message does nothing.
        if (topic != null) {
            Bundle args = new Bundle();
            args.putParcelable(CommunityMessagesArgs.USER_EXTRA, user.account);
            args.putParcelable(CommunityMessagesLinearFragment.messageKey, message);
            args.putString(CommunityMessagesLinearFragment.groupTitleKey, topic.category);
            args.putString(CommunityMessagesLinearFragment.topicTitleKey, topic.title);
            args.putBoolean(CommunityMessagesLinearFragment.isPreviewEnabledKey, false);
            // Accounts that pass shouldSync(2) load through loader 176. initLoader keeps an
            // existing 176 and ignores the new args. Other accounts go through executeRequest with
            // the same bundle.
            if (user.shouldSync(2)) {
                loader2.LoaderManager2 lm = loader2.LoaderManager.getInstance(fragment);
                if (lm.getLoader(176) == null) {
                    lm.initLoader(176, args, fragment.loadedDataCallback);
                }
            } else {
                fragment.executeRequest(9, 4, args);
            }
        }
    }
}
