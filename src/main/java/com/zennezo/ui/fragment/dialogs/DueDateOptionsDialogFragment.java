/*
 * Builds a plain AlertDialogFragment for the due-date options prompt. The class holds only a tag
 * and a static factory, and the dialog's content travels in the fragment's arguments Bundle.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

public class DueDateOptionsDialogFragment {
    public static final String TAG = FragmentUtils.getTag(DueDateOptionsDialogFragment.class);

    public static AlertDialogFragment getInstance(@NonNull Context context) {
        final AlertDialogFragment fragment = new AlertDialogFragment();
        // The left action carries the enter label and the right action the calculate label. The
        // DUE_DATE_OPTIONS type marks which prompt produced a click.
        Bundle args = new AlertDialogFragment.Builder(Dialogs.DUE_DATE_OPTIONS)
                .setTitle(context, R.string.dialog_title_duedate_options_update)
                .setDescription(context, R.string.dialog_description_duedate_options)
                .setActionLeft(context, R.string.action_deudate_options_enter)
                .setActionRight(context, R.string.action_deudate_options_calculate)
                .build();
        fragment.setArguments(args);
        return fragment;
    }
}
