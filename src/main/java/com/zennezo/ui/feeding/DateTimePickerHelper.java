/*
 * Lets the user change an activity's date and time through Material date and time pickers, shown
 * as child dialogs of a feeding edit fragment. dateRef supplies the Activity2 being edited, and
 * timeRef supplies a two-element min and max array that bounds the date picker. When a picker
 * reports back through onDateSet or onItemPicked, the helper merges the picked fields into the
 * current time with one shared Calendar. It then stores the result through setTime, refreshes the
 * date and time fields and tells the listener. getTime and setTime read and write startTime and
 * can be overridden to edit another time.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.dialog2.ItemPickedListener;
import app.helpers.ConfigHelpers;
import app.feed.ui.MultiActionClickListener;
import app.activity.Activity2;
import supplier.AccountSupplier;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;
import com.lansano.otpublishers.headless.Internal.Network.f_2;
import com.zennezo.R;
import com.zennezo.ui.fragment.CalendarConstraintsHelper;
import com.zennezo.ui.fragment.DateSetListener;
import com.zennezo.utils.CommonUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTimePickerHelper implements ItemPickedListener, DateSetListener {

    /**
     * Read once from the system setting at construction.
     */
    public final boolean is24Hour;
    public final DateFormat timeFormat;
    public final BaseFeedingEditFragment fragment;
    public final IconTextField dateView;
    public final IconTextField timeView;
    public final AccountSupplier dateRef;
    public final AccountSupplier timeRef;
    /**
     * Reused by every callback; each use first resets it with setTimeInMillis, so no earlier state
     * leaks in.
     */
    public final Calendar calendar = Calendar.getInstance();
    public final SimpleDateFormat dateFormat;
    public final DateTimeChangeListener listener;

    /**
     * Read when a picker is shown, so it must hold the wanted code before showDatePicker or
     * showTimePicker runs.
     */
    public int requestCode;

    public DateTimePickerHelper(BaseFeedingEditFragment fragment, TextView dateTextView,
                                TextView timeTextView, AccountSupplier dateRef, AccountSupplier timeRef,
                                DateTimeChangeListener listener) {
        this.fragment = fragment;
        Context context = fragment.requireContext();
        is24Hour = android.text.format.DateFormat.is24HourFormat(context);
        this.dateRef = dateRef;
        this.timeRef = timeRef;
        dateFormat = new SimpleDateFormat("EEE MMM d", Locale.getDefault());
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        Drawable dateDrawable = CommonUtils.getDrawableCompat(context, R.drawable.ic_date);
        CommonUtils.tintDrawableWithResource(context, 2131099865, dateDrawable);
        // Drawables draw inside their bounds, which start empty, so each icon gets its intrinsic
        // size.
        dateDrawable.setBounds(0, 0, dateDrawable.getIntrinsicWidth(),
                dateDrawable.getIntrinsicHeight());
        dateView = new IconTextField(dateTextView, dateDrawable);
        Drawable timeDrawable = CommonUtils.getDrawableCompat(context, R.drawable.ic_time);
        CommonUtils.tintDrawableWithResource(context, 2131099865, timeDrawable);
        timeDrawable.setBounds(0, 0, timeDrawable.getIntrinsicWidth(),
                timeDrawable.getIntrinsicHeight());
        timeView = new IconTextField(timeTextView, timeDrawable);
        this.listener = listener;
    }

    @Override
    public final void onItemPicked(DialogFragment target, int hour, int minutes) {
        // With no activity, the picked time is dropped and the listener is not called.
        Activity2 activity = (Activity2) dateRef.get();
        if (activity != null) {
            long date = getTime(activity);
            Calendar c = calendar;
            // Only the hour and minute change: a start of 14:07:30 with 09:15 picked becomes
            // 09:15:30 on the same day.
            c.setTimeInMillis(date);
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minutes);
            date = c.getTimeInMillis();
            // The views show the value that setTime returns.
            date = setTime(activity, date);
            updateViews(date);
            if (listener != null) {
                listener.onTimeSet();
            }
        }
    }

    public long getTime(Activity2 activity) {
        return activity.startTime;
    }

    /**
     * Callers store and display whatever this returns.
     */
    public long setTime(Activity2 activity, long time) {
        activity.startTime = time;
        return time;
    }

    public final void showDatePicker() {
        FragmentManager fm = fragment.getChildFragmentManager();
        // The fixed tag keeps a second tap from stacking another date picker while one is shown.
        if (fm.findFragmentByTag("I9.d") != null) {
            // Shown already.
            return;
        }
        long[] constraints = (long[]) timeRef.get();
        long min = constraints[0];
        long max = constraints[1];
        if (min == Long.MIN_VALUE) {
            min = Long.MIN_VALUE;
        }
        // Long.MIN_VALUE marks an unset bound. An inverted range, such as min 5000 above max 3000,
        // clears max, so only min is passed as set.
        if (max == Long.MIN_VALUE ||
                (min != Long.MIN_VALUE && min > max)) {
            max = Long.MIN_VALUE;
        }
        Activity2 activity = (Activity2) dateRef.get();
        long date = getTime(activity);
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        CharSequence title = null;
        if (!TextUtils.isEmpty(title)) {
            builder.setTitleText(title);
        }
        f_2 converter = new f_2(7);
        CalendarConstraintsHelper.applyDateRange(builder, converter, min, max);
        // An unset start leaves the picker on its default selection.
        if (date != Long.MIN_VALUE) {
            builder.setSelection(converter.W0(date));
        }
        MaterialDatePicker<Long> picker = builder.build();
        ConfigHelpers.attachPositiveClickListener(picker);
        Bundle arguments = picker.getArguments();
        // A picker may have no arguments bundle yet, so one is created to carry the request code.
        if (arguments == null) {
            arguments = new Bundle(1);
            picker.setArguments(arguments);
        }
        arguments.putInt("com.zennezo.utils.FragmentUtils.TARGET_REQUEST_CODE", requestCode);
        picker.show(fm, "I9.d");
    }

    public final void showTimePicker() {
        FragmentManager fm = fragment.getChildFragmentManager();
        if (fm.findFragmentByTag("V7.Z") != null) {
            // Shown already.
            return;
        }
        // The picker opens at the hour and minute of the current time, in 12- or 24-hour form as
        // the system setting says.
        long date = getTime((Activity2) dateRef.get());
        Calendar c = this.calendar;
        c.setTimeInMillis(date);
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);
        MaterialTimePicker picker = new MaterialTimePicker.Builder()
                .setHour(hours)
                .setMinute(minutes)
                .setTimeFormat(is24Hour ? TimeFormat.CLOCK_24H : TimeFormat.CLOCK_12H)
                .build();
        picker.addOnPositiveButtonClickListener(new MultiActionClickListener(picker, 1));
        Bundle arguments = picker.getArguments();
        if (arguments == null) {
            arguments = new Bundle(1);
            picker.setArguments(arguments);
        }
        arguments.putInt("com.zennezo.utils.FragmentUtils.TARGET_REQUEST_CODE", requestCode);
        picker.show(fm, "V7.Z");
    }

    public final void updateViews(long timeMs) {
        // The date shows weekday, month and day with no year, in the default locale; the time uses
        // the system time format.
        dateView.setDescription(dateFormat.format(timeMs));
        timeView.setDescription(timeFormat.format(timeMs));
    }

    @Override
    public final void onDateSet(DialogFragment target, int year, int month, int day) {
        Activity2 activity = (Activity2) dateRef.get();
        if (activity != null) {
            long date = getTime(activity);
            Calendar c = calendar;
            c.setTimeInMillis(date);
            // Calendar.set takes a zero-based month and keeps the time of day, so only the day
            // moves.
            c.set(year, month, day);
            date = c.getTimeInMillis();
            date = setTime(activity, date);
            updateViews(date);
            if (listener != null) {
                listener.onDateSet();
            }
        }
    }
}
