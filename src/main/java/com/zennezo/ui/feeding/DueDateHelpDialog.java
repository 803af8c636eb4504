package com.zennezo.ui.feeding;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.dialog2.BaseDialogFragment;
import com.zennezo.R;

/**
 * The due date help of the pregnancy details screen: a message dialog under request code 14.
 * Its positive button ("I know my due date") reports a cancel for 14, on which the screen opens
 * the date picker; the negative one ("Calculate it") reports a result for 14, on which the screen
 * opens the due date calculator (PregnancyDetailFragment.onResultCancelled/onResultReceived).
 */
public final class DueDateHelpDialog {

    public static final int REQUEST_CODE = 14;

    private DueDateHelpDialog() {
    }

    @NonNull
    public static BaseDialogFragment newInstance(@NonNull Context context) {
        BaseDialogFragment dialog = new BaseDialogFragment();
        Bundle args = new Bundle();
        args.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, REQUEST_CODE);
        args.putCharSequence(BaseDialogFragment.TITLE_KEY, context.getString(R.string.due_date_help_title));
        args.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, context.getString(R.string.due_date_help_message));
        // BaseDialogFragment labels its positive button with the left key and its negative one
        // with the right key.
        args.putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, context.getString(R.string.due_date_help_pick_date));
        args.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, context.getString(R.string.due_date_help_calculate));
        dialog.setArguments(args);
        return dialog;
    }
}
