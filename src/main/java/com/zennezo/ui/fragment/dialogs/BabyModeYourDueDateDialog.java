/*
 * Reuses the generic alert's argument format, text binding and click handling with a dedicated
 * due-date layout. getInstance sets a title and top text, puts not-now on the left and
 * report-birth on the right, and passes no button extras.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.qualalia.view.R;

public class BabyModeYourDueDateDialog extends AlertDialogFragment {

    public static DialogFragment getInstance(@NonNull Context context) {
        final BabyModeYourDueDateDialog dialogFragment = new BabyModeYourDueDateDialog();
        // Storing BABY_MODE_YOUR_DUE_DATE in the arguments is what the inherited getType returns.
        final AlertDialogFragment.Builder dialogArgsBuilder
                = new AlertDialogFragment.Builder(Dialogs.BABY_MODE_YOUR_DUE_DATE);
        dialogArgsBuilder.setTitle(context, R.string.dialog_your_due_date_title);
        dialogArgsBuilder.setDescription(context, R.string.dialog_your_due_date_text_top);
        dialogArgsBuilder.setActionLeft(context, R.string.dialog_your_due_date_not_now);
        dialogArgsBuilder.setActionRight(context, R.string.dialog_your_due_date_report_birth);
        dialogFragment.setArguments(dialogArgsBuilder.build());
        return dialogFragment;
    }

    /**
     * Always returns this layout, whatever hasImage is.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.dialogfragment_baby_mode_your_due_date;
    }
}
