/*
 * Date picker with separate year, month and day wheels, inflated from a layout given by attribute
 * or from one of two defaults chosen by CommonUtils.isUnitedStates. setSelectedDate clamps a date
 * into minDate..maxDate and rebuilds the year, month and day lists, with the selected index in
 * each. updateAdapters then pushes those lists to the wheels, while updateDayWheel refreshes only
 * the days. A new range from setDateRange resets the indices, so setSelectedDate and
 * updateAdapters must follow it, as onRestoreInstanceState does.
 */
package com.zennezo.ui.view;

import attrs.AspectRatioStyleable;

import app.adapter2.StringArrayAdapter;
import app.adapter2.RangeAdapter;

import app.wheel.WheelAdapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.v4.media.c_2;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lansano.otpublishers.headless.Internal.Network.f_2;
import com.zennezo.utils.CommonUtils;

import app.ui.widgets.WheelDatePickerHolder;
import app.ui.widgets.SavedStateMarker;
import app.ui.widgets.DatePickerSavedState;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import kankan.wheel.widget.WheelView;

public class WheelDatePicker extends RelativeLayout {

    private static final String TAG = WheelDatePicker.class.getCanonicalName();

    public final Calendar calendar;
    public final WheelDatePickerHolder wheelChangeListener;

    public int selectedYear;
    public int selectedMonth;
    public int selectedDay;

    public final WheelView yearWheel;
    public final WheelView monthWheel;
    public final WheelView dayWheel;

    public int normalTextColor = 0xff101010;
    public int selectedTextColor = 0xff000000;

    public ArrayList<Integer> years;
    public List<Integer> months;
    public List<Integer> days;

    /**
     * -1 means no index yet; indexOf also yields -1 when the selected value is missing from its
     * list.
     */
    public int dayIndex = -1;
    public int yearIndex = -1;
    public int monthIndex = -1;
    public f_2 dateRange;
    public long minDate = Long.MIN_VALUE;
    public long maxDate = Long.MIN_VALUE;

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        wheelChangeListener = new WheelDatePickerHolder(this);

        int layoutId = -1;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AspectRatioStyleable.WheelDatePicker, 0, 0);
            try {
                layoutId = a.getResourceId(2, -1);
                normalTextColor = a.getColor(1, normalTextColor);
                selectedTextColor = a.getColor(0, selectedTextColor);
            } finally {
                a.recycle();
            }
        }

        // A wheel id missing from the inflated layout leaves that wheel null, and every later use
        // checks for null first.
        View rootView = View.inflate(context, layoutId != -1 ?
                        layoutId :
                        (CommonUtils.isUnitedStates(context) ? 2131624878 : 2131624875),
                this);

        dayWheel = rootView.findViewById(2131427997);
        monthWheel = rootView.findViewById(2131428716);
        yearWheel = rootView.findViewById(2131429768);

        if (null != dayWheel) {
            dayWheel.setVisibleItems(3);
            dayWheel.setInverseColor(selectedTextColor);
        }

        if (null != monthWheel) {
            monthWheel.setVisibleItems(3);
            monthWheel.setInverseColor(selectedTextColor);
        }

        if (null != yearWheel) {
            yearWheel.setVisibleItems(3);
            yearWheel.setInverseColor(selectedTextColor);
        }

        this.calendar = Calendar.getInstance();
        final long currentTimestamp = System.currentTimeMillis();
        calendar.setTimeInMillis(currentTimestamp);
        // Starting from the current time, the year goes to 1900 and the day of year to its
        // minimum, 1 January, before CommonUtils.setToStartOfDay; the result becomes minDate.
        calendar.set(Calendar.YEAR, 1900);
        calendar.set(Calendar.DAY_OF_YEAR, calendar.getMinimum(Calendar.DAY_OF_YEAR));
        CommonUtils.setToStartOfDay(calendar);
        minDate = calendar.getTimeInMillis();
        calendar.setTimeInMillis(currentTimestamp);
        calendar.set(Calendar.YEAR, 2100);
        // getActualMaximum gives the last day of year 2100, and after CommonUtils.setToEndOfDay
        // that moment becomes maxDate.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
        CommonUtils.setToEndOfDay(calendar);
        maxDate = calendar.getTimeInMillis();

        // The calendar still holds maxDate here, so the first selection is the last day of the
        // range.
        setSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        updateAdapters();
    }

    public final void attachAdapter(final WheelView wheelView, WheelAdapter adapter, int selectedItem) {
        if (adapter.mode != 3) {
            adapter.mode = 3;
        }
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(selectedItem);
        wheelView.p.add(wheelChangeListener);
    }

    public final void updateAdapters() {
        final Context context = getContext();
        if (null != yearWheel) {
            // This needs setSelectedDate to have run first, since years, months and days are first
            // filled there.
            int firstYear = years.get(0);
            int lastYear = (Integer) c_2.e(1, years);
            RangeAdapter yearsAdapter =
                    new RangeAdapter(context, firstYear, lastYear);
            attachAdapter(yearWheel, yearsAdapter, yearIndex);
        }
        if (null != monthWheel) {
            int firstMonth = months.get(0);
            int lastMonth = (Integer) c_2.f(1, months);
            // Months are 0-based like Calendar.MONTH, so they index DateFormatSymbols names
            // directly. For months 3 to 5, copyOfRange(names, 3, 6) yields April, May and June in
            // the default locale.
            String[] monthNames = new DateFormatSymbols().getMonths();
            String[] range = Arrays.copyOfRange(monthNames, firstMonth, lastMonth + 1);
            StringArrayAdapter monthsAdapter = new StringArrayAdapter(context, range);
            attachAdapter(monthWheel, monthsAdapter, monthIndex);
        }
        if (null != dayWheel) {
            int firstDay = days.get(0);
            int lastDay = (Integer) c_2.f(1, days);
            RangeAdapter daysAdapter =
                    new RangeAdapter(context, firstDay, lastDay);
            attachAdapter(dayWheel, daysAdapter, dayIndex);
        }
    }

    public final void setSelectedDate(int year, int month, int day) {
        // set changes only the date fields, so the time of day left in the calendar takes part in
        // the range comparison.
        calendar.set(year, month, day);
        long timestamp = calendar.getTimeInMillis();
        if (timestamp < minDate) {
            timestamp = minDate;
        } else if (timestamp > maxDate) {
            timestamp = maxDate;
        }
        // Example: 1850, 5, 10 lies before minDate, so timestamp becomes minDate and the selection
        // turns into 1900, 0, 1.
        if (timestamp == calendar.getTimeInMillis()) {
            selectedYear = year;
            selectedMonth = month;
            selectedDay = day;
        } else {
            // Date was outside the range and got clamped
            calendar.setTimeInMillis(timestamp);
            selectedYear = calendar.get(Calendar.YEAR);
            selectedMonth = calendar.get(Calendar.MONTH);
            selectedDay = calendar.get(Calendar.DATE);
        }
        dateRange = new f_2(minDate, maxDate);
        years = new ArrayList<Integer>();
        // years lists every year from that of dateRange.c through that of dateRange.d, inclusive.
        for (int y = ((Calendar) dateRange.c).get(Calendar.YEAR), n = ((Calendar) dateRange.d).get(Calendar.YEAR);
                y <= n; y++) {
            years.add(y);
        }
        yearIndex = years.indexOf(selectedYear);
        months = dateRange.s0(selectedYear);
        monthIndex = months.indexOf(selectedMonth);
        days = dateRange.m0(selectedMonth, selectedYear);
        dayIndex = days.indexOf(selectedDay);
    }

    public final boolean setDateRange(long min, long max) {
        // Returns false and changes nothing when the range is unchanged or min is after max; equal
        // bounds are accepted.
        if (minDate == min && maxDate == max) {
            return false;
        }
        if (min > max) {
            return false;
        }
        minDate = min;
        maxDate = max;
        // The indices are reset because they point into lists built for the previous range.
        yearIndex = monthIndex = dayIndex = -1;
        return true;
    }

    public final void updateDayWheel() {
        int currentDay = days.get(dayIndex);
        days = dateRange.m0(months.get(monthIndex), years.get(yearIndex));
        // binarySearch needs days sorted ascending. A day absent from the new list yields a
        // negative insertion result, which is clamped to 0. Example: days 1 to 30 with current day
        // 31 give -31, so the first day is selected.
        dayIndex = Math.max(Collections.binarySearch(days, currentDay), 0);
        if (null != dayWheel) {
            RangeAdapter daysAdapter =
                    new RangeAdapter(getContext(), days.get(0), (Integer) c_2.f(1, days));
            attachAdapter(dayWheel, daysAdapter, dayIndex);
        }
    }

    public long getDate() {
        // Resetting to now first means the returned timestamp carries the current time of day.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(selectedYear, selectedMonth, selectedDay);
        return calendar.getTimeInMillis();
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        final Calendar calendar = this.calendar;
        Log.e(TAG, "onRestoreInstanceState: " + state);
        // The cast throws ClassCastException for any other state type.
        DatePickerSavedState in = (DatePickerSavedState)state;
        super.onRestoreInstanceState(in.getSuperState());
        calendar.setTimeInMillis(in.date);
        // The range is restored before the date, so setSelectedDate clamps against the saved
        // bounds; updateAdapters then rebuilds every wheel.
        setDateRange(in.minDate, in.maxDate);
        setSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        updateAdapters();
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        DatePickerSavedState ss = new DatePickerSavedState(superState);
        ss.date = getDate();
        ss.minDate = minDate;
        ss.maxDate = maxDate;
        return ss;
    }

    public void setOnDateChangedListener(SavedStateMarker onDateChangedListener) {

    }
}
