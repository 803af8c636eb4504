/*
 * A welcome prompt for a newly joined group. getInstance fills an AlertDialogFragment Builder of
 * type Dialogs.WELCOME_COMMUNITY with a title naming the stage, a fixed description and right-hand
 * action text, and the dialog uses its own layout.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualalia.view.R;

/**
 * Prompt that welcomes the user to a newly joined group.
 */
public class WelcomeGroupDialog extends AlertDialogFragment {

    @NonNull
    public static WelcomeGroupDialog getInstance(@NonNull Context context, String stageName) {
        WelcomeGroupDialog f = new WelcomeGroupDialog();
        Builder builder = new Builder(Dialogs.WELCOME_COMMUNITY);
        // stageName is substituted into the title's format string.
        String title = context.getString(R.string.community_join_new_group_prompt_title, stageName);
        builder.setTitle(title);
        builder.setDescription(context, R.string.community_join_new_group_prompt_connect_with_our_community);
        builder.setActionRight(context, R.string.community_join_new_group_prompt_action_right);
        f.setArguments(builder.build());
        return f;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialogfragment_community_welcome_group;
    }
}
