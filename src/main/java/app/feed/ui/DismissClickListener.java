/*
 * Click listener that dismisses a CustomSnackbar when its view is tapped.
 */
package app.feed.ui;

import android.view.View;

import androidx.annotation.NonNull;

import com.zennezo.ui.CustomSnackbar;

public final class DismissClickListener implements View.OnClickListener {

    public final CustomSnackbar dialog;
    public final int actionType;

    public DismissClickListener(@NonNull CustomSnackbar dialog, int actionType) {
        this.actionType = actionType;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Both branches dismiss, so every actionType value, whether 0 or not, ends in
        // dialog.dismiss().
        switch (actionType) {
            case 0:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
