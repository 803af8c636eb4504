/*
 * Handles a click by marking a topic on the holder it is given. Action type 0 bookmarks the topic
 * on a BookmarksFragment, and any other type follows it as a discussion on a
 * CommunityDiscussionsFragment. The host goes to the superclass, and the holder passed to
 * onViewClicked is cast according to the action type.
 */
package com.zennezo.ui.fragment;

import android.view.View;

import androidx.annotation.NonNull;

import com.zennezo.ui.WeakClickListener;

import app.feed.model.Topic2;

public final class FragmentActionListener2 extends WeakClickListener {
    public final Topic2 callback;
    public final int actionType;

    public FragmentActionListener2(
            @NonNull final SnackbarListFragment host,
            @NonNull final Topic2 callback, int type) {
        super(host);
        this.actionType = type;
        this.callback = callback;
    }

    @Override
    public final void onViewClicked(final View v, @NonNull final Object holder) {
        // The holder's class must match the action type, or the cast throws. A holder whose
        // getHost() is null is left unchanged.
        switch (actionType) {
            case 0 -> {
                final BookmarksFragment host = ((BookmarksFragment) holder);
                if (host.getHost() != null) {
                    host.setBookmarked(callback, true);
                }
            }
            default -> {
                final CommunityDiscussionsFragment host = ((CommunityDiscussionsFragment) holder);
                if (host.getHost() != null) {
                    host.setDiscussionFollowed(callback, true);
                }
            }
        }
    }
}
