package app.ui.widgets;

import com.zennezo.ui.view.WheelDatePicker;

/**
 * Wraps one picker, fixed at construction.
 */
public final class WheelDatePickerHolder {

    public final WheelDatePicker picker;

    public WheelDatePickerHolder(WheelDatePicker picker) {
        this.picker = picker;
    }

}
