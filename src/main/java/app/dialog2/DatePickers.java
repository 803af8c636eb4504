/*
 * Builds and restores the birth-date picker. `createPicker` sets the date range and initial
 * selection. It also attaches the listener that reports cancel and dismiss, and optionally the
 * clear-button observer, recording that choice in the picker's arguments. Listeners and observers
 * are not saved with the fragment. So after recreation, `restorePicker` must find the picker again
 * by its tag and attach them again, reading the saved flag to decide on the clear button.
 */
package app.dialog2;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.lansano.otpublishers.headless.Internal.Network.f_2;
import com.zennezo.ui.fragment.CalendarConstraintsHelper;
import app.helpers.ConfigHelpers;

import java.util.Calendar;

public abstract class DatePickers {
    public static final String SHOW_CLEAR_BUTTON_KEY;

    /**
     * Call this after a configuration change, with the same fragment manager the picker was shown
     * in.
     */
    public static void restorePicker(FragmentManager fragmentManager) {
        ConfigHelpers.attachDatePickerListener(fragmentManager, "V7.g0");
        Fragment fragment = fragmentManager.findFragmentByTag("V7.g0");
        if (fragment instanceof MaterialDatePicker) {
            MaterialDatePicker materialDatePicker = (MaterialDatePicker) fragment;
            DatePickerDismissListener datePickerDismissListener = new DatePickerDismissListener(materialDatePicker);
            materialDatePicker.addOnCancelListener(datePickerDismissListener);
            materialDatePicker.addOnDismissListener(datePickerDismissListener);
            Bundle arguments = materialDatePicker.getArguments();
            // The flag written by `createPicker` is the only way to know, after a restore, whether
            // the clear button was requested.
            if (arguments != null && arguments.getBoolean(SHOW_CLEAR_BUTTON_KEY)) {
                materialDatePicker.getLifecycle().addObserver(new DatePickerObserver(materialDatePicker, 0));
            }
        }
    }

    public static MaterialDatePicker createPicker(long selection, boolean showClearButton) {
        Bundle arguments;
        // Defaults to 28 years ago; selectable range is 100 to 18 years ago
        Calendar calendar = Calendar.getInstance();
        // `selection` is used as a date only when it is neither `Long.MIN_VALUE` nor the value one
        // above it. Otherwise the calendar stays at the current time and moves back 28 years.
        if (selection != Long.MIN_VALUE && selection != -9223372036854775807L) {
            calendar.setTimeInMillis(selection);
        } else {
            calendar.add(1, -28);
        }
        long selectionMillis = calendar.getTimeInMillis();
        // The calendar is reset to now before each offset, so the range bounds do not build on the
        // selected date.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(1, -100);
        long startMillis = calendar.getTimeInMillis();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(1, -18);
        long endMillis = calendar.getTimeInMillis();
        if (startMillis == Long.MIN_VALUE) {
            startMillis = Long.MIN_VALUE;
        }
        // The end bound becomes `Long.MIN_VALUE` only when it is already that value or falls
        // before the start. With start at now−100 years and end at now−18 years, the real bounds
        // are kept.
        if (endMillis == Long.MIN_VALUE || (startMillis != Long.MIN_VALUE && startMillis > endMillis)) {
            endMillis = Long.MIN_VALUE;
        }
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        if (!TextUtils.isEmpty(null)) {
            builder.setTitleText((CharSequence) null);
        }
        f_2 dateHelper = new f_2(7);
        CalendarConstraintsHelper.applyDateRange(builder, dateHelper, startMillis, endMillis);
        if (selectionMillis != Long.MIN_VALUE) {
            // The selection is passed through `dateHelper` first, so it matches the range that was
            // applied with the same helper.
            builder.setSelection(dateHelper.W0(selectionMillis));
        }
        MaterialDatePicker<Long> picker = builder.build();
        ConfigHelpers.attachPositiveClickListener(picker);
        DatePickerDismissListener datePickerDismissListener = new DatePickerDismissListener(picker);
        picker.addOnCancelListener(datePickerDismissListener);
        picker.addOnDismissListener(datePickerDismissListener);
        if (showClearButton) {
            Bundle existingArguments = picker.getArguments();
            if (existingArguments != null) {
                arguments = existingArguments;
            } else {
                arguments = new Bundle(1);
                picker.setArguments(arguments);
            }
            // Writing into the existing arguments bundle, or into a new one when there is none,
            // keeps any arguments the builder already set.
            arguments.putBoolean(SHOW_CLEAR_BUTTON_KEY, showClearButton);
            picker.getLifecycle().addObserver(new DatePickerObserver(picker, 0));
        }
        return picker;
    }
    static {
        // There is no dot before the suffix, so the key is
        // "app.dialog2.DatePickersSHOW_CLEAR_BUTTON".
        SHOW_CLEAR_BUTTON_KEY = DatePickers.class.getName().concat("SHOW_CLEAR_BUTTON");
    }
}
