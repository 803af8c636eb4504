/*
 * Builds the confirmation dialog for deleting twins: type 25, an image, a title, a description and
 * two buttons, all passed through BaseDialogFragment's argument keys and shown in the small image
 * layout.
 */
package app.dialog2;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.R;
import com.zennezo.ui.AccountAuthenticatorActivity;

public final class ActionDialogFragment extends BaseDialogFragment {

    public static ActionDialogFragment newInstance(@NonNull AccountAuthenticatorActivity context) {
        ActionDialogFragment dialog = new ActionDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DIALOG_TYPE_KEY, 25);
        args.putCharSequence(TITLE_KEY, context.getString(R.string.delete_twin_dialog_title));
        args.putInt(IMAGE_RES_ID_KEY, R.drawable.ic_cue_delete_twins);
        args.putCharSequence(DESCRIPTION_KEY, context.getString(R.string.delete_twin_dialog_description));
        // The left button carries the positive label and the right one the negative, matching
        // BaseDialogFragment's mapping of left to positiveButton.
        args.putString(LEFT_BUTTON_ACTION_KEY, context.getString(R.string.delete_twin_dialog_positive_button));
        args.putString(RIGHT_BUTTON_ACTION_KEY, context.getString(R.string.delete_twin_dialog_negative_button));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_base_with_image_small;
    }
}
