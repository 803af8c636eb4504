package app.ui.widgets;

import com.zennezo.ui.view.WheelDatePicker;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Wraps one picker, fixed at construction.
 */
public final class WheelDatePickerHolder implements OnWheelChangedListener {

    public final WheelDatePicker picker;

    public WheelDatePickerHolder(WheelDatePicker picker) {
        this.picker = picker;
    }

    /** Set while the picker rebuilds its wheels, whose setCurrentItem calls come back here. */
    private boolean updating;

    /**
     * A wheel of the picker settled on another row (the picker adds this listener to each wheel in
     * attachAdapter): the picked value becomes the selection. A new month rebuilds the day wheel
     * (updateDayWheel); a new year rebuilds all three wheels, since the range's first and last
     * years may hold fewer months, keeping the month and day as near as the year allows.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        final WheelDatePicker picker = this.picker;
        if (updating) {
            return;
        }
        updating = true;
        try {
            if (wheel == picker.dayWheel) {
                picker.dayIndex = newValue;
                picker.selectedDay = picker.days.get(newValue);
            } else if (wheel == picker.monthWheel) {
                picker.monthIndex = newValue;
                picker.selectedMonth = picker.months.get(newValue);
                picker.updateDayWheel();
                picker.selectedDay = picker.days.get(picker.dayIndex);
            } else if (wheel == picker.yearWheel) {
                final int year = picker.years.get(newValue);
                final Calendar month = Calendar.getInstance();
                month.clear();
                month.set(year, picker.selectedMonth, 1);
                // The day is kept within the new month (31 January of a year, then February: 28 or 29).
                final int day = Math.min(picker.selectedDay, month.getActualMaximum(Calendar.DAY_OF_MONTH));
                picker.setSelectedDate(year, picker.selectedMonth, day);
                picker.updateAdapters();
            }
        } finally {
            updating = false;
        }
    }
}
