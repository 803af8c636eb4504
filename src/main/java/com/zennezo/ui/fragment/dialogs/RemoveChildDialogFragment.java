/*
 * Builds the confirmation for removing a child in settings as a plain AlertDialogFragment. Its
 * title, description and cancel/OK actions live in the arguments Bundle.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

public class RemoveChildDialogFragment {
    public static final String TAG = FragmentUtils.getTag(RemoveChildDialogFragment.class);

    public static AlertDialogFragment getInstance(@NonNull Context context) {
        final AlertDialogFragment fragment = new AlertDialogFragment();
        // Cancel is on the left and OK is on the right. The REMOVE_CHILD type tags the prompt for
        // whoever handles the result.
        Bundle args = new AlertDialogFragment.Builder(Dialogs.REMOVE_CHILD)
                .setTitle(context, R.string.settings_remove_child_title)
                .setDescription(context, R.string.settings_remove_child__description)
                .setActionLeft(context, R.string.cancel)
                .setActionRight(context, R.string.ok)
                .build();
        fragment.setArguments(args);
        return fragment;
    }
}
