package com.zennezo.ui.fragment.dialogs;

import android.content.DialogInterface;

/**
 * Passes a dialog's cancel on to an OnCancelDialogListener with the dialog's type and request code.
 */
public final class CancelListenerAdapter implements DialogInterface.OnCancelListener {
    public final Dialogs type;
    public final int requestCode;
    public final OnCancelDialogListener listener;

    public CancelListenerAdapter(Dialogs type, int requestCode, OnCancelDialogListener listener) {
        this.type = type;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        listener.onCancelDialog(type, requestCode, dialogInterface);
    }
}
