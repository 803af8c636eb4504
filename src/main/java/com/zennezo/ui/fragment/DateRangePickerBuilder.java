/*
 * Builds a material date-range picker from optional fields, where Long.MIN_VALUE means unset. The
 * title, the bounds and the initial selection are applied only when present. Bounds and selection
 * pass through one converter instance, and a positive-button listener is attached before the
 * picker is returned.
 */
package com.zennezo.ui.fragment;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.lansano.otpublishers.headless.Internal.Network.f_2;

public final class DateRangePickerBuilder {

    public String title;
    /**
     * Long.MIN_VALUE marks each bound and each selection end as unset.
     */
    public long minDate = Long.MIN_VALUE;
    public long maxDate = Long.MIN_VALUE;
    public long selectionStart = Long.MIN_VALUE;
    public long selectionEnd = Long.MIN_VALUE;

    public final MaterialDatePicker<Pair<Long, Long>> build() {
        MaterialDatePicker.Builder<Pair<Long, Long>> builder =
                MaterialDatePicker.Builder.dateRangePicker();
        // A null or empty title leaves the builder's default title in place.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitleText(title);
        }
        f_2 converter = new f_2(7);
        CalendarConstraintsHelper.applyDateRange(builder, converter, minDate, maxDate);
        // Both selection ends must be set. If only one is set, no selection is applied.
        if (selectionStart != Long.MIN_VALUE && selectionEnd != Long.MIN_VALUE) {
            Long start = converter.W0(selectionStart);
            Long end = converter.W0(selectionEnd);
            builder.setSelection(new Pair<>(start, end));
        }
        MaterialDatePicker<Pair<Long, Long>> picker = builder.build();
        picker.addOnPositiveButtonClickListener(new DatePickerClickListener(picker, 1));
        return picker;
    }
}
