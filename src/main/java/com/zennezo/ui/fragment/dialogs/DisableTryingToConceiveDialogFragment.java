/*
 * Factory for the confirmation shown before trying-to-conceive is turned off. It returns a plain
 * AlertDialogFragment marked by the DISABLE_TRYING_TO_CONCEIVE type, not an instance of this
 * class.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;

import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

public class DisableTryingToConceiveDialogFragment {

    public static final String TAG = FragmentUtils.getTag(DisableTryingToConceiveDialogFragment.class);

    public static AlertDialogFragment getInstance(Context context) {
        final AlertDialogFragment dialogFragment = new AlertDialogFragment();
        AlertDialogFragment.Builder b =
                new AlertDialogFragment.Builder(Dialogs.DISABLE_TRYING_TO_CONCEIVE);
        b.setTitle(context, R.string.settings_disable_trying_to_conceive_dialog_title);
        b.setDescription(context, R.string.settings_disable_trying_to_conceive_dialog_description);
        // The action labels use the platform's android.R cancel and OK strings rather than app
        // resources.
        b.setActionLeft(context, android.R.string.cancel);
        b.setActionRight(context, android.R.string.ok);
        dialogFragment.setArguments(b.build());
        return dialogFragment;
    }
}
