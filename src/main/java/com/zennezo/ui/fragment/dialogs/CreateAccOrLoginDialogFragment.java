/*
 * Asks whether the user wants to log in or create an account. The left action offers logging in
 * and the right action offers creating an account, shown with an image.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;

import com.qualalia.view.R;

public final class CreateAccOrLoginDialogFragment extends AlertDialogFragment {

    public static AlertDialogFragment getInstance(Context context) {
        CreateAccOrLoginDialogFragment dialog = new CreateAccOrLoginDialogFragment();
        AlertDialogFragment.Builder b = new AlertDialogFragment.Builder(Dialogs.CREATE_ACC_OR_LOGIN);
        b.setTitle(context, R.string.create_acc_or_login_title);
        b.setImage(R.drawable.create_account_dialog_image);
        b.setDescription(context, R.string.create_acc_or_login_body);
        b.setActionLeft(context, R.string.create_acc_or_login_yes_log_in);
        b.setActionRight(context, R.string.create_acc_or_login_no_create_acc);
        dialog.setArguments(b.build());
        return dialog;
    }

    /**
     * Uses the same layout as CreateNewAccountWarningDialogFragment instead of the base alert
     * layout.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.dialogfragment_create_account_alert_dialog;
    }

}
