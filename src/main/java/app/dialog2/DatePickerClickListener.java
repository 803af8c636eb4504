package app.dialog2;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.zennezo.utils.CommonUtils;

/**
 * Type 0 (the picker's clear button, DatePickerObserver) clears the date through the host's
 * ActionListener; no other type is created.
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
                ActionListener handler = CommonUtils.findCallbackHost(picker, ActionListener.class);
                // Without an ActionListener host (the screen's clear-date action), the picker still
                // closes but nothing is cleared.
                if (handler != null) {
                    CommonUtils.getTargetRequestCode(picker);
                    handler.onAction();
                }
                picker.dismiss();
                break;
            }
        }
    }
}
