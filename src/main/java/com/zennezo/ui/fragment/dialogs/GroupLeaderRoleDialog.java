/*
 * Creates a group-leader announcement dialog that reuses AlertDialogFragment but supplies its own
 * layout. The factory maps a community role code to title, image, description and button
 * resources, then packs them into the arguments through the Builder.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.qualalia.view.R;

public final class GroupLeaderRoleDialog extends AlertDialogFragment {

    @Override
    public int getLayoutRes() {
        return R.layout.dialogfragment_create_account_alert_dialog;
    }

    public static AlertDialogFragment getInstance(
            @NonNull final Context context,
            final int role) {
        final GroupLeaderRoleDialog fragment = new GroupLeaderRoleDialog();

        int titleRes, imageRes, descriptionRes, buttonRes;

        // Only role 4 is mapped. Any other value throws IllegalStateException before the fragment
        // gets arguments, so callers must pass a supported role.
        switch (role) {
            // Group leader role
            case 4:
                titleRes = R.string.dialog_group_leader_title;
                imageRes = R.drawable.ic_group_leader_big;
                descriptionRes = R.string.dialog_group_leader_description;
                buttonRes = R.string.dialog_group_leader_button;
                break;
            default:
                throw new IllegalStateException("Unexpected community user role: " + role);
        }

        // No left action is set, unlike the two-action prompts built elsewhere in this package.
        Bundle args = new Builder(Dialogs.GROUP_LEADER)
                .setImage(imageRes)
                .setTitle(context, titleRes)
                .setDescription(context, descriptionRes)
                .setActionRight(context, buttonRes)
                .build();
        fragment.setArguments(args);

        return fragment;
    }
}
