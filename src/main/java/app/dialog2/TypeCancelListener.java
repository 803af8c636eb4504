/*
 * Cancel listener that passes a fixed dialog type code to an `IndexSelectionListener` when the
 * dialog is cancelled.
 */
package app.dialog2;

import android.content.DialogInterface;

public final class TypeCancelListener implements DialogInterface.OnCancelListener {
    public final IndexSelectionListener callback;
    public final int type;
    /**
     * The listener must be non-null, because `onCancel` calls it unchecked; `DialogBase` creates
     * this only when one exists.
     */
    public TypeCancelListener(int type, int requestCode, IndexSelectionListener indexSelectionListener) {
        this.type = type;
        this.callback = indexSelectionListener;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.callback.onIndexSelected(this.type);
    }
}
