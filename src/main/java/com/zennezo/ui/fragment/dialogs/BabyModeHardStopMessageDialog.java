/*
 * Reuses the generic alert's argument format, text binding and click handling but replaces its
 * layout with one for the hard-stop message. getInstance fills the title and message, puts the
 * settings action on the left and the report-birth action on the right, and sets no extras.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.qualalia.view.R;

public class BabyModeHardStopMessageDialog extends AlertDialogFragment {

    public static DialogFragment getInstance(@NonNull Context context) {
        final BabyModeHardStopMessageDialog dialogFragment = new BabyModeHardStopMessageDialog();
        // The type is written into the arguments, so the inherited getType returns
        // BABY_MODE_HARD_STOP_MESSAGE after onCreate has read it.
        final AlertDialogFragment.Builder dialogArgsBuilder
                = new AlertDialogFragment.Builder(Dialogs.BABY_MODE_HARD_STOP_MESSAGE);
        dialogArgsBuilder.setTitle(context, R.string.dialog_hard_stop_msg_title);
        dialogArgsBuilder.setDescription(context, R.string.dialog_hard_stop_msg_message);
        dialogArgsBuilder.setActionLeft(context, R.string.dialog_hard_stop_msg_settings);
        dialogArgsBuilder.setActionRight(context, R.string.dialog_hard_stop_msg_report_birth);
        dialogFragment.setArguments(dialogArgsBuilder.build());
        return dialogFragment;
    }

    /**
     * Replaces the layout choice based on hasImage. The parent's onViewCreated still looks up the
     * title, description and button views by their shared ids in this layout.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.dialogfragment_baby_mode_hard_stop_message;
    }
}
