/*
 * Routes three kinds of events from the community group detail screen back to its fragment. Errors
 * become a snackbar, topic clicks open CommunityActivity, and closing a banner ad is reported to
 * tracking. All state it reads or writes lives on the fragment: the snackbar, the group and the
 * pending loader callbacks.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.viewholders.OnBannerAdCloseListener;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.CustomSnackbar;

import app.adapter2.ObjectActionListener;
import app.feed.model.Group2;
import app.feed.model.Topic2;
import app.community2.TransientBarDismissListener;
import app.feed.ui.StatusViews;
import app.tracking4.TrackingManager;

public final class CommunityFragmentCallbacks implements ErrorListener, ObjectActionListener, OnBannerAdCloseListener {

    public final CommunityGroupDetailFragment fragment;

    public CommunityFragmentCallbacks(CommunityGroupDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int error) {
        // Without a view there is nowhere to attach the snackbar, so the error is dropped.
        View v = fragment.getView();
        if (v != null) {
            CustomSnackbar snackbar = StatusViews.createSnackbar(v,
                    StatusViews.getMessageText(error, v), 0, 1);
            fragment.snackbar = null;
            snackbar.addCallback(new TransientBarDismissListener(fragment, 3));
            // The snackbar is shown only while the fragment's menu is visible, but it is stored on
            // the fragment either way.
            if (fragment.isMenuVisible()) {
                snackbar.show();
            }
            fragment.snackbar = snackbar;
        }
    }

    @Override
    public void onItemClick2(View view, Object object) {
        Topic2 item = (Topic2) object;
        CommunityGroupDetailFragment fragment = this.fragment;
        Context ctx = view.getContext();
        Intent intent = CommunityActivity.createIntent(ctx, item.ctaText);
        Group2 group = fragment.group;
        // The boolean extra is true only when the topic's slug equals this group's id; the intent
        // is then handed to the fragment with request code 124.
        CommunityActivity.putViewExtras(intent, group.groupId.equals(item.slug), false);
        fragment.handleActivityResult(124, intent);
    }


    @Override
    public void onCloseBannerAd(BannerAdRequest param) {
        CommunityGroupDetailFragment fragment = this.fragment;
        TrackingManager tracker = fragment.getTracker();
        CommunityLoaderCallbacks callbacks = fragment.pendingLoaderCallbacks;
        // Subtitle and label come from the fragment's CommunityLoaderCallbacks, which returns
        // Community and Group_detail.
        tracker.trackHideAd(callbacks.getSubtitle2(), callbacks.getLabel2());
    }
}
