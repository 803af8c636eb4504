/*
 * Dialog with an extra action button whose label comes from ACTION_TEXT_ARG. On attach,
 * requireCallbackHost supplies an ExtendedResultCallback handler. Clicking the action button
 * reports the dialog type to that handler and dismisses the dialog; any other click goes to the
 * base dialog.
 */
package com.zennezo.ui.fragment.discussion;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;
import app.dialog2.BaseDialogFragment;
import app.dialog2.ExtendedResultCallback;

public final class MessageActionDialog extends BaseDialogFragment {

    public static final String MESSAGE_ARG =
            MessageActionDialog.class.getName() + ".MESSAGE";

    public static final String ACTION_TEXT_ARG =
            MessageActionDialog.class.getName() + ".ACTION_BTTN_EXTRA_TEXT";

    public static final String ACTION_EXTRAS_ARG =
            MessageActionDialog.class.getName() + ".ACTION_BTTN_EXTRA_EXTRAS";

    public ExtendedResultCallback actionHandler;

    public Button actionButton;

    @Override
    public final int getLayoutId() {
        return 2131624095;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Resolved at attach time, so the handler exists before any click can reach onClick.
        this.actionHandler = CommonUtils.requireCallbackHost(this, ExtendedResultCallback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The base layout must contain dialog_action_button; if it is missing, setOnClickListener
        // fails on null.
        this.actionButton = (Button) view.findViewById(R.id.dialog_action_button);
        this.actionButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is read without a null check, so this dialog must be created with
        // arguments.
        setTextOrHide(this.actionButton, getArguments().getString(ACTION_TEXT_ARG));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_action_button) {
            // Notify handler
            ExtendedResultCallback cb = this.actionHandler;
            int dialogType = this.dialogType;
            requireArguments().getBundle(ACTION_EXTRAS_ARG);
            // The handler receives only the dialog type, and the dialog then closes.
            cb.onStepChanged(dialogType);
            dismiss();
        } else {
            super.onClick(view);
        }
    }
}
