/*
 * Asks the user to confirm using the default avatar. It is an AlertDialogFragment subclass that
 * keeps the base layout and sets only the title, the description and two actions.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

public class DefaultAvatarUsageDialog extends AlertDialogFragment {

    /**
     * A class-based tag from FragmentUtils, exposed as a public constant for callers.
     */
    public static final String TAG = FragmentUtils.getTag(DefaultAvatarUsageDialog.class);

    public static DefaultAvatarUsageDialog getInstance(@NonNull Context context) {
        DefaultAvatarUsageDialog dialogFragment = new DefaultAvatarUsageDialog();
        AlertDialogFragment.Builder b = new AlertDialogFragment.Builder(Dialogs.DEFAULT_AVATAR_USAGE);
        b.setTitle(context, R.string.user_avatar_confirmation_dialog_title);
        b.setDescription(context, R.string.user_avatar_confirmation_dialog_description);
        b.setActionLeft(context, R.string.user_avatar_confirmation_dialog_left_button);
        b.setActionRight(context, R.string.user_avatar_confirmation_dialog_right_button);
        dialogFragment.setArguments(b.build());
        return dialogFragment;
    }
}
