/*
 * Builds a warning about reporting a loss that has no title, only a description and a single OK
 * action.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

public class ReportALossWarningDialogFragment {
    public static final String TAG = FragmentUtils.getTag(ReportALossWarningDialogFragment.class);

    public static AlertDialogFragment getInstance(@NonNull Context context) {
        final AlertDialogFragment fragment = new AlertDialogFragment();
        // Tagged REPORT_A_LOSS_WARNING_SYNC, which is separate from the local-mode variant's type.
        Bundle args = new AlertDialogFragment.Builder(Dialogs.REPORT_A_LOSS_WARNING_SYNC)
                .setDescription(context, R.string.report_loss_warning_text)
                .setActionRight(context, R.string.ok)
                .build();
        fragment.setArguments(args);
        return fragment;
    }
}
