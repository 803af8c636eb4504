/*
 * Creates the auto-sync prompt as a generic alert: a title, a body, cancel on the left and turn-on
 * on the right.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;
import android.os.Bundle;

import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

public final class AutoSyncDialogFragment {

    public static final String TAG = FragmentUtils.getTag(AutoSyncDialogFragment.class);

    public static AlertDialogFragment getInstance(Context context) {
        final AlertDialogFragment dialogFragment = new AlertDialogFragment();
        // No button extras are set, so the host's listener receives null arguments and tells this
        // dialog apart from others only by the AUTO_SYNC type.
        final Bundle dialogArgs = new AlertDialogFragment.Builder(Dialogs.AUTO_SYNC)
                .setTitle(context, R.string.auto_sync_title)
                .setDescription(context, R.string.auto_sync_body)
                .setActionLeft(context, R.string.cancel)
                .setActionRight(context, R.string.turn_on)
                .build();
        dialogFragment.setArguments(dialogArgs);
        return dialogFragment;
    }
}
