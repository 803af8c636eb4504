/*
 * Prompts the user about community notifications with an image, a title, a description and two
 * actions. All of these are fixed when the dialog is built through the AlertDialogFragment
 * builder.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualalia.view.R;

public class CommunityNotificationsPromptDialog extends AlertDialogFragment {

    public static CommunityNotificationsPromptDialog getInstance(@NonNull Context context) {
        CommunityNotificationsPromptDialog dialogFragment = new CommunityNotificationsPromptDialog();
        AlertDialogFragment.Builder b = new AlertDialogFragment.Builder(Dialogs.COMMUNITY_NOTIFICATIONS_PROMPT);
        b.setImage(R.drawable.community_notifications_prompt_dialog_img);
        b.setTitle(context, R.string.community_notifications_prompt_title);
        b.setDescription(context, R.string.community_notifications_prompt_message);
        b.setActionLeft(context, R.string.community_notifications_prompt_action_left);
        b.setActionRight(context, R.string.community_notifications_prompt_action_right);
        dialogFragment.setArguments(b.build());
        return dialogFragment;
    }

    /**
     * Supplies a layout dedicated to this prompt in place of the one AlertDialogFragment would
     * otherwise return.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.dialogfragment_community_notifications_prompt;
    }
}
