/*
 * Keeps a list's bottom padding tracking the height of an observed view. The mode picks which
 * fragment type the list is read from: 0 for community search messages, 1 for linear messages, and
 * any other value for tree messages. The base padding is captured once, on the first layout that
 * has a positive height and a list present. The last applied value is remembered, so padding is
 * set only when it changes.
 */
package com.zennezo.ui.fragment;

import android.view.View;

import com.zennezo.ui.fragment.discussion.CommunityMessagesLinearFragment;
import com.zennezo.ui.fragment.discussion.CommunityMessagesTreeFragment;

public final class PaddingLayoutChangeListener implements View.OnLayoutChangeListener {

    /**
     * Must be the fragment type that matches mMode, or the cast in onLayoutChange throws
     * ClassCastException.
     */
    public final SnackbarListFragment mFragment;
    public final int mMode;

    /**
     * -1 means not yet captured; once captured, the value is kept for the listener's lifetime,
     * even if the list is replaced.
     */
    public int mBasePadding;
    /**
     * Starts at -1 so the first computed padding always differs from it and is applied.
     */
    public int mLastPadding;

    public PaddingLayoutChangeListener(final SnackbarListFragment f, final int mode) {
        mMode = mode;
        mFragment = f;
        mBasePadding = -1;
        mLastPadding = -1;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
            int oldTop, int oldRight, int oldBottom) {
        // Grow the list's original bottom padding by the height of the observed view.
        switch (mMode) {
            case 0: {
                // Height of the observed view after this layout; a zero or negative height leaves
                // the padding untouched.
                final int newHeight = bottom - top;
                SnackbarListFragment f = (CommunitySearchMessagesFragment) mFragment;
                View recyclerView = f.recyclerView;
                if (newHeight > 0 && recyclerView != null) {
                    if (mBasePadding < 0) {
                        mBasePadding = recyclerView.getPaddingBottom();
                    }
                    // Example: a base of 16 and a 48 px view give 64; a later 40 px view gives 56,
                    // because the base stays 16.
                    final int bottomPadding = mBasePadding + newHeight;
                    if (mLastPadding != bottomPadding) {
                        mLastPadding = bottomPadding;
                        recyclerView.setPadding(recyclerView.getPaddingLeft(),
                                recyclerView.getPaddingTop(),
                                recyclerView.getPaddingRight(),
                                bottomPadding);
                        recyclerView = f.recyclerView;
                        recyclerView.setPadding(recyclerView.getPaddingLeft(),
                                recyclerView.getPaddingTop(),
                                recyclerView.getPaddingRight(),
                                bottomPadding);
                    }
                }
                break;
            }
            case 1: {
                final int newHeight = bottom - top;
                // Same capture and update steps as mode 0, applied to the linear fragment's list.
                View recyclerView = ((CommunityMessagesLinearFragment) mFragment).recyclerView;
                if (newHeight > 0 && recyclerView != null) {
                    if (mBasePadding < 0) {
                        mBasePadding = recyclerView.getPaddingBottom();
                    }
                    final int bottomPadding = mBasePadding + newHeight;
                    if (mLastPadding != bottomPadding) {
                        mLastPadding = bottomPadding;
                        recyclerView.setPadding(recyclerView.getPaddingLeft(),
                                recyclerView.getPaddingTop(),
                                recyclerView.getPaddingRight(),
                                bottomPadding);
                    }
                }
                break;
            }
            // Any mode other than 0 and 1 lands here and requires a tree fragment.
            default: {
                final int newHeight = bottom - top;
                View recyclerView = ((CommunityMessagesTreeFragment) mFragment).recyclerView;
                if (newHeight > 0 && recyclerView != null) {
                    if (mBasePadding < 0) {
                        mBasePadding = recyclerView.getPaddingBottom();
                    }
                    final int bottomPadding = mBasePadding + newHeight;
                    if (mLastPadding != bottomPadding) {
                        mLastPadding = bottomPadding;
                        recyclerView.setPadding(recyclerView.getPaddingLeft(),
                                recyclerView.getPaddingTop(),
                                recyclerView.getPaddingRight(),
                                bottomPadding);
                    }
                }
                break;
            }
        }
    }
}
