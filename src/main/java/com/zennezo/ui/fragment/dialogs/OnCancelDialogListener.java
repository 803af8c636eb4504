/*
 * Receives a cancelled dialog's Dialogs type, request code and interface.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.DialogInterface;

public interface OnCancelDialogListener {
    void onCancelDialog(Dialogs type, int requestCode, DialogInterface dialogInterface);
}
