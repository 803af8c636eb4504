/*
 * Routes reply clicks and role taps from a message list to one of two fragment types chosen by
 * kind. A kind of 0 means the host is a CommunityMessagesLinearFragment, and any other value means
 * a CommunityMessagesTreeFragment. A reply click makes the message the compose layout's reply
 * target and focuses its input with the soft keyboard. A role tap shows a
 * CommunityRoleDialogFragment for the given string resource. The constructor's kind must match the
 * fragment's real class, since each branch casts without checking.
 */
package com.zennezo.ui.fragment.discussion;

import android.view.View;

import app.adapter2.OnPositionListener;
import app.dialog2.CommunityRoleDialogFragment;
import app.feed.model.Message2;

import com.zennezo.ui.fragment.SnackbarListFragment;
import com.zennezo.ui.view.ComposeMessageLayout;
import com.zennezo.utils.CommonUtils;

public final class CommunityMessagesActionListener implements OnPositionListener {
    /**
     * Selects the branch; it is not checked against the fragment's class, so a mismatch shows up
     * as a ClassCastException at the first callback.
     */
    public final int kind;
    public final SnackbarListFragment fragment;

    public CommunityMessagesActionListener(
            SnackbarListFragment fragment,
            int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick2(View v, Object object) {
        switch(kind) {
            case 0:
                final Message2 message = (Message2) object;
                final CommunityMessagesLinearFragment fragment = (CommunityMessagesLinearFragment)this.fragment;
                // A disabled compose layout ignores the click entirely: no reply target is set and
                // the keyboard stays hidden.
                if (fragment.composeLayout.isEnabled()) {
                    fragment.composeLayout.setReplyTo(message);
                    final ComposeMessageLayout composeLayout = fragment.composeLayout;
                    final View inputView = composeLayout.messageInput;
                    // The input view may be null; focus and keyboard are then skipped, but the
                    // reply target has already been set.
                    if (inputView != null) {
                        inputView.requestFocus();
                        CommonUtils.showSoftKeyboard(composeLayout.messageInput);
                    }
                }
                break;
            default:
                final Message2 topicMessage = (Message2) object;
                final CommunityMessagesTreeFragment fragment2 = (CommunityMessagesTreeFragment)this.fragment;
                if (fragment2.composeLayout.isEnabled()) {
                    fragment2.composeLayout.setReplyTo(topicMessage);
                    final ComposeMessageLayout treeComposeLayout = fragment2.composeLayout;
                    final View treeInputView = treeComposeLayout.messageInput;
                    if (treeInputView != null) {
                        treeInputView.requestFocus();
                        CommonUtils.showSoftKeyboard(treeComposeLayout.messageInput);
                    }
                }
                break;
        }
    }

    @Override
    public final void onPageSelected(int stringResourceId) {
        switch(kind) {
            case 0:
                final CommunityMessagesLinearFragment fragment = (CommunityMessagesLinearFragment)this.fragment;
                // The dialog class name serves as the fragment tag on the child fragment manager.
                CommunityRoleDialogFragment.newInstance(stringResourceId, fragment.requireContext())
                        .show(fragment.getChildFragmentManager(),
                                CommunityRoleDialogFragment.class.getName());
                break;
            default:
                final CommunityMessagesTreeFragment fragment2 = (CommunityMessagesTreeFragment)this.fragment;
                // Same dialog and tag as the linear branch, shown on the tree fragment's child
                // fragment manager.
                CommunityRoleDialogFragment.newInstance(stringResourceId, fragment2.requireContext())
                        .show(fragment2.getChildFragmentManager(),
                                CommunityRoleDialogFragment.class.getName());
                break;
        }
    }
}
