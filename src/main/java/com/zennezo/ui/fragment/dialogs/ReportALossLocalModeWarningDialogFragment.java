/*
 * Builds the warning shown when reporting a loss in local mode, with login and account creation as
 * its two actions. It has a description but no title.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

public class ReportALossLocalModeWarningDialogFragment {
    public static final String TAG = FragmentUtils.getTag(ReportALossLocalModeWarningDialogFragment.class);

    public static AlertDialogFragment getInstance(@NonNull Context context) {
        final AlertDialogFragment fragment = new AlertDialogFragment();
        // The left action is login and the right action is create account, so handlers must map
        // the clicks by side.
        Bundle args = new AlertDialogFragment.Builder(Dialogs.REPORT_A_LOSS_WARNING_LOCAL_MODE)
                .setDescription(context, R.string.report_loss_local_mode_warning_text)
                .setActionLeft(context, R.string.local_mode_prompt_action_login)
                .setActionRight(context, R.string.local_mode_prompt_action_create_account)
                .build();
        fragment.setArguments(args);
        return fragment;
    }
}
