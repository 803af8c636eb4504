/*
 * Serves three roles for CommunityDiscussionsFragment: opening a tapped discussion in
 * CommunityActivity with a tracking event, flipping a discussion's follow state, and turning an
 * error code into a snackbar. Each instance only forwards to the fragment it was built with.
 */
package com.zennezo.ui.fragment;

import android.os.Parcelable;
import android.view.View;

import app.adapter2.ObjectActionListener;
import app.adapter2.ParcelableActionListener;
import app.loaders2.ItemKeySet;
import app.feed.model.Topic2;
import app.community2.TransientBarDismissListener;
import app.tracking4.TrackingManager;
import app.feed.ui.StatusViews;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.CustomSnackbar;

public final class DiscussionListener implements ErrorListener, ObjectActionListener, ParcelableActionListener {

    public final CommunityDiscussionsFragment fragment;

    @Override
    public void onItemClick2(View view, Object object) {
        // The adapter must pass a Topic2 here; any other type fails the cast.
        Topic2 item = (Topic2) object;
        String description = CommunityDiscussionsFragment.PAGE_KEY;

        CommunityDiscussionsFragment f = this.fragment;
        f.startActivity(CommunityActivity.createIntent(view.getContext(), item.ctaText));
        TrackingManager tracker = f.getTracker();
        tracker.dispatchEvent(null, "Discussion_posted_in_tap",
                tracker.buildDiscussionParams(
                        "Community",
                        "Discussions_posted_in",
                        item.category,
                        item.title,
                        null,
                        item.pinned));
    }

    @Override
    public void onParcelableAction(View view, Parcelable parcelable) {
        Topic2 item = (Topic2) parcelable;
        CommunityDiscussionsFragment f = this.fragment;
        ItemKeySet userTopics = f.followedTopics;
        if (userTopics != null) {
            // Determine new state from a cached value
            boolean selected = !userTopics.containsItem(item);
            // An item already in followedTopics is unfollowed and any other item is followed.
            f.setDiscussionFollowed(item, selected);
        }
    }

    @Override
    public void onError(int error) {
        String description = CommunityDiscussionsFragment.PAGE_KEY;
        CommunityDiscussionsFragment f = this.fragment;
        // Check if fragment is in valid state
        View rootView = f.getView();
        // After the view is destroyed getView returns null and the error is dropped.
        if (rootView != null) {
            CustomSnackbar s = StatusViews.createSnackbar(rootView,
                    StatusViews.getMessageText(error, rootView), 0, 1);
            f.pendingSnackbar = null;
            // Replaces any earlier pending snackbar without dismissing it.
            s.addCallback(new TransientBarDismissListener(f, 4));
            // While the menu is hidden the snackbar is only stored; setMenuVisibility(true) shows
            // it later through pendingSnackbar.
            if (f.isMenuVisible()) {
                s.show();
            }
            f.pendingSnackbar = s;
        }
    }

    public DiscussionListener(CommunityDiscussionsFragment fragment) {
        this.fragment = fragment;
    }
}
