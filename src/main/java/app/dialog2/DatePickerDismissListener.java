/*
 * Listener attached to a date picker that reports code 37 to the host's `IndexSelectionListener`
 * whenever the picker is cancelled or dismissed. The host is found from the picker itself on each
 * event rather than stored, so it stays valid after recreation. Nothing happens when no host
 * implements the interface.
 */
package app.dialog2;

import android.content.DialogInterface;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.zennezo.utils.CommonUtils;

public final class DatePickerDismissListener implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    public final MaterialDatePicker<?> picker;

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        MaterialDatePicker<?> materialDatePicker = this.picker;
        // A null result means no host implements the listener; the event is then ignored.
        IndexSelectionListener indexSelectionListener = CommonUtils.findCallbackHost(materialDatePicker, IndexSelectionListener.class);
        if (indexSelectionListener != null) {
            CommonUtils.getTargetRequestCode(materialDatePicker);
            indexSelectionListener.onIndexSelected(37);
        }
    }
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // A dismiss reports the same code as a cancel, so the host sees one signal however the
        // picker closed.
        MaterialDatePicker<?> materialDatePicker = this.picker;
        IndexSelectionListener indexSelectionListener = CommonUtils.findCallbackHost(materialDatePicker, IndexSelectionListener.class);
        if (indexSelectionListener != null) {
            CommonUtils.getTargetRequestCode(materialDatePicker);
            indexSelectionListener.onIndexSelected(37);
        }
    }
    public DatePickerDismissListener(MaterialDatePicker<?> materialDatePicker) {
        this.picker = materialDatePicker;
    }
}
