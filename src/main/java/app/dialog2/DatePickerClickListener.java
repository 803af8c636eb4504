package app.dialog2;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.zennezo.utils.CommonUtils;

/**
 * Type 0 confirms the selection; any other type is passed to MaterialDatePicker.u1.
 */
public final class DatePickerClickListener implements View.OnClickListener {
    public final int type;
    public final MaterialDatePicker picker;

    public DatePickerClickListener(@NonNull MaterialDatePicker picker, int type) {
        this.type = type;
        this.picker = picker;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                MaterialDatePicker picker = this.picker;
                DateSelectionHandler handler = CommonUtils.findCallbackHost(picker, DateSelectionHandler.class);
                // Without a DateSelectionHandler host, the picker still closes but nothing is
                // confirmed.
                if (handler != null) {
                    CommonUtils.getTargetRequestCode(picker);
                    handler.confirmSelection();
                }
                picker.dismiss();
                break;
            }
            default:
            {
                MaterialDatePicker.u1(this.picker, view);
                break;
            }
        }
    }
}
