/*
 * Warns the user before a new account is created. It shows a title, an image, a description and
 * two actions through an AlertDialogFragment built with the CREATE_NEW_ACC_WARNING type.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;

import com.qualalia.view.R;

public final class CreateNewAccountWarningDialogFragment extends AlertDialogFragment {
    public static AlertDialogFragment getInstance(Context context) {
        CreateNewAccountWarningDialogFragment dialog = new CreateNewAccountWarningDialogFragment();
        AlertDialogFragment.Builder b = new AlertDialogFragment.Builder(Dialogs.CREATE_NEW_ACC_WARNING);
        b.setTitle(context, R.string.create_new_acc_warning_title);
        b.setImage(R.drawable.dialog_image_create_new_account_warning);
        b.setDescription(context, R.string.create_new_acc_warning_text);
        b.setActionLeft(context, R.string.create_new_acc_warning_action_left);
        b.setActionRight(context, R.string.create_new_acc_warning_action_right);
        dialog.setArguments(b.build());
        return dialog;
    }

    /**
     * Shares this layout with CreateAccOrLoginDialogFragment, so any change to the layout affects
     * both dialogs.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.dialogfragment_create_account_alert_dialog;
    }
}
