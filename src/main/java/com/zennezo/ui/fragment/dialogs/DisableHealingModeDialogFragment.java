/*
 * Factory for the confirmation shown before healing mode is turned off. The returned fragment is a
 * plain AlertDialogFragment, not an instance of this class, and it is marked only by its
 * HEALING_MODE_DISABLE type.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

public class DisableHealingModeDialogFragment {

    public static final String TAG = FragmentUtils.getTag(DisableHealingModeDialogFragment.class);

    @NonNull
    public static AlertDialogFragment getInstance(@NonNull Context context) {
        final AlertDialogFragment dialogFragment = new AlertDialogFragment();
        AlertDialogFragment.Builder b =
                new AlertDialogFragment.Builder(Dialogs.HEALING_MODE_DISABLE);
        b.setTitle(context, R.string.healing_mode_disable_dialog_title);
        b.setDescription(context, R.string.healing_mode_disable_dialog_text);
        // Cancel and OK come from the app's own strings, unlike the platform strings used by
        // DisableTryingToConceiveDialogFragment.
        b.setActionLeft(context, R.string.cancel);
        b.setActionRight(context, R.string.ok);
        dialogFragment.setArguments(b.build());
        return dialogFragment;
    }

}
