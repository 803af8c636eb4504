/*
 * Builds the account-exists alert: a styled title and two labelled actions, with the account name
 * and password attached as the right action's extras. When the right button is pressed, the base
 * dialog returns those extras to the host's click listener together with the ACCOUNT_EXISTS type.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;
import android.os.Bundle;

import com.qualalia.view.R;

public final class AccountExistsDialogFragment {

    public static AlertDialogFragment getInstance(Context context, String authAccount, String password) {
        // The capacity of two matches the two entries. The bundle is stored under the right-button
        // extras key and comes back from getActionRightArgs on click.
        final Bundle args = new Bundle(2);
        args.putString("authAccount", authAccount);
        args.putString("password", password);
        final AlertDialogFragment dialogFragment = new AlertDialogFragment();
        final Bundle dialogArgs = new AlertDialogFragment.Builder(Dialogs.ACCOUNT_EXISTS)
                .setTitle(context, R.string.dialog_acc_exists_title)
                .setTitleAppearance(R.style.WTETextAppearance5_Headline8_Neutral1)
                .setActionLeft(context, R.string.dialog_acc_exists_left)
                .setActionRight(context, R.string.dialog_acc_exists_right)
                .setActionRightExtras(args)
                .build();
        dialogFragment.setArguments(dialogArgs);
        return dialogFragment;
    }
}
