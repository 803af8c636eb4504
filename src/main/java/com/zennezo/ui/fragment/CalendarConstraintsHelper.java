/*
 * Limits a MaterialDatePicker to an optional date range. A bound equal to Long.MIN_VALUE is left
 * open. A given bound is passed through the timeZoneClient, widened to the start or end of its
 * day, and set on the CalendarConstraints. Both bounds then go to a DateRangeValidator.
 */
package com.zennezo.ui.fragment;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.lansano.otpublishers.headless.Internal.Network.f_2;
import com.zennezo.utils.CommonUtils;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class CalendarConstraintsHelper {

    public static void applyDateRange(MaterialDatePicker.Builder builder,
                                      f_2 timeZoneClient,
                                      long minDate,
                                      long maxDate) {
        boolean constraintsApplied = false;
        CalendarConstraints.Builder constraints =
                new CalendarConstraints.Builder();
        Calendar calendar = Calendar.getInstance((TimeZone) timeZoneClient.d);
        long minRange = Long.MIN_VALUE;
        // Long.MIN_VALUE marks a missing bound, and the same value reaches the validator for an
        // open side; with only a maxDate, the validator gets (Long.MIN_VALUE, end of that day).
        if (minDate != Long.MIN_VALUE) {
            constraintsApplied = true;
            calendar.setTimeInMillis(timeZoneClient.W0(minDate));
            CommonUtils.setToStartOfDay(calendar);
            minRange = calendar.getTimeInMillis();
            constraints.setStart(minRange);
        }
        long maxRange = Long.MIN_VALUE;
        if (maxDate != Long.MIN_VALUE) {
            constraintsApplied = true;
            calendar.setTimeInMillis(timeZoneClient.W0(maxDate));
            CommonUtils.setToEndOfDay(calendar);
            maxRange = calendar.getTimeInMillis();
            constraints.setEnd(maxRange);
        }
        // With neither bound given, the picker builder's calendar constraints are left untouched.
        if (constraintsApplied) {
            DateRangeValidator validator = new DateRangeValidator(minRange, maxRange);
            constraints.setValidator(validator);
            builder.setCalendarConstraints(constraints.build());
        }
    }
}
