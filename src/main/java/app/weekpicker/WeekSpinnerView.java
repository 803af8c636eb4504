/*
 * Week-and-day section of the due date calculator: the user picks a date in a MaterialDatePicker,
 * then a week count and a day count, and the confirm button turns them into a due date. Picking a
 * date refills the week spinner, and a restore also refills the day spinner from the date and the
 * week. Each spinner shows a single hint item with value -1 while it has nothing to offer. On
 * confirm the date moves forward by 280 days minus the chosen weeks and days, and the listener
 * gets that date with the name for method 4.
 */
package app.weekpicker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.lansano.otpublishers.headless.Internal.Network.f_2;
import com.zennezo.R;
import com.zennezo.ui.fragment.CalendarConstraintsHelper;
import com.zennezo.ui.fragment.DueDateCalculationListener;
import com.zennezo.ui.fragment.DueDateCalculatorFragment;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.LabeledValue;

import app.helpers.ConfigHelpers;
import app.log.CrashLog;
import androidx.core.content.ContextCompat;
import common.HashUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public final class WeekSpinnerView extends BaseDateDelegate implements View.OnClickListener {
    public View confirmButton;
    public TextView dateView;
    public View weekRow;
    public View dayRow;
    public Spinner weekSpinner;
    public Spinner dayOfWeekSpinner;
    /**
     * One listener instance per spinner, told apart by the second argument: 0 for weeks and 1 for
     * days.
     */
    public final SpinnerSelectionListener weekListener = new SpinnerSelectionListener(this, 0);
    public final SpinnerSelectionListener dayListener = new SpinnerSelectionListener(this, 1);

    public WeekSpinnerView(DueDateCalculatorFragment fragment, DueDateCalculationListener callbacks) {
        super(fragment, callbacks);
    }

    @Override
    public final void onRestoreState(Bundle savedInstanceState) {
        // The base restore calls onDateChanged, which writes to dateView and the week spinner, so
        // createView must already have run.
        super.onRestoreState(savedInstanceState);
        if (savedInstanceState != null) {
            // Days are rebuilt from the restored date and from whichever week position the
            // refreshed week adapter kept.
            populateDays(selectedDate, getSelectedWeek());
        }
    }

    @Override
    public final int getMethod() {
        // The same number is turned into a method name in onClick when the result is reported.
        return 4;
    }

    @Override
    public final void createView(ViewGroup parent) {
        // Any views already in the parent are removed before this layout is inflated into it.
        parent.removeAllViews();
        LayoutInflater inflater = this.inflater;
        inflater.inflate(R.layout.dialog_week_spinner, parent);
        TextView dateView = parent.findViewById(R.id.date_view);
        this.dateView = dateView;
        dateView.setOnClickListener(this);
        Context context = parent.getContext();
        final TextView dateView2 = this.dateView;
        CommonUtils.tintCompoundDrawables(context, dateView2);
        weekRow = parent.findViewById(R.id.week_row);
        // Weeks stay disabled until a date exists; populateWeeks(null) below sets the same state
        // and fills in the hint.
        weekRow.setEnabled(false);
        final Spinner weekSpinner = parent.findViewById(R.id.week_spinner);
        this.weekSpinner = weekSpinner;
        weekSpinner.setEnabled(false);
        populateWeeks(null);
        this.weekSpinner.setOnItemSelectedListener(this.weekListener);
        dayRow = parent.findViewById(R.id.day_row);
        // This is enabled only briefly, because populateDays(null, -1) just below disables the row
        // and spinner again and shows the day hint.
        dayRow.setEnabled(true);
        Spinner dayOfWeekSpinner = parent.findViewById(R.id.day_spinner);
        this.dayOfWeekSpinner = dayOfWeekSpinner;
        dayOfWeekSpinner.setEnabled(true);
        populateDays(null, -1);
        this.dayOfWeekSpinner.setOnItemSelectedListener(this.dayListener);
        confirmButton = parent.findViewById(android.R.id.button1);
        this.confirmButton.setOnClickListener(this);
        // Confirm starts disabled, since no date has been chosen at this point.
        this.confirmButton.setEnabled(false);
    }

    @Override
    public final void onDateChanged(Calendar newDate) {
        dateView.setText(dateFormat.format(newDate.getTime()));
        dateView.setTextColor(ContextCompat.getColor(context, R.color.label_color));
        // A new date rebuilds only the week list; the day spinner is not refreshed here.
        populateWeeks(newDate);
    }

    public final int getSelectedDay() {
        // Values are kept as strings in LabeledValue and parsed back. The hint's value "-1" parses
        // to -1, the same result as a failed parse, which is also logged under the tag "e".
        LabeledValue selectedItem = (LabeledValue) dayOfWeekSpinner.getSelectedItem();
        try {
            String obj = (String) selectedItem.value;
            return Integer.parseInt(obj);
        } catch (Exception e) {
            String details = "Cannot parse week : " + selectedItem;
            int logLevel = CrashLog.NONE;
            Log.e("e", details);
            return -1;
        }
    }

    /**
     * Same parsing as getSelectedDay, applied to the week spinner; a null selected item also ends
     * in the catch and returns -1.
     */
    public final int getSelectedWeek() {
        LabeledValue selectedItem = (LabeledValue) weekSpinner.getSelectedItem();
        try {
            String obj = (String) selectedItem.value;
            return Integer.parseInt(obj);
        } catch (Exception e) {
            String details = "Cannot parse week : " + selectedItem;
            int logLevel = CrashLog.NONE;
            Log.e("e", details);
            return -1;
        }
    }

    public final void populateDays(Calendar selectedDate, int selectedWeek) {
        // Days are offered only when both a date and a real week, not the -1 hint, are known.
        boolean hasSelections = selectedDate != null && selectedWeek != -1;
        dayRow.setEnabled(hasSelections);
        dayOfWeekSpinner.setEnabled(hasSelections);
        ArrayList<LabeledValue> items = new ArrayList<>(1);
        int selectedDayCount = -1;
        if (hasSelections) {
            // Takes the first bound of the same -273..0 range the date picker uses, then moves it
            // forward by the chosen number of weeks.
            long dayStart = CommonUtils.getDayRangeMillis(-273, 0)[0];
            Calendar dayCal = Calendar.getInstance();
            dayCal.setTimeInMillis(dayStart);
            dayCal.add(Calendar.DAY_OF_YEAR, selectedWeek * 7);
            int daysInWeek = 7;
            long diffMillis = dayCal.getTimeInMillis() - selectedDate.getTimeInMillis();
            // TimeUnit.convert truncates toward zero, so a gap of 2 days and 20 hours counts as 2.
            long diffDays = TimeUnit.DAYS.convert(diffMillis, TimeUnit.MILLISECONDS);
            // Each day by which the shifted point lies after the selected date removes one option.
            // A gap of 3 leaves 4 items, "0" to "3"; a gap of 7 or more leaves none; a gap at or
            // below zero keeps all 7.
            daysInWeek -= Math.max(0, (int) diffDays);
            selectedDayCount = daysInWeek;
        }
        for (int day = 0; day < selectedDayCount; day++) {
            String s = String.valueOf(day);
            LabeledValue lv = new LabeledValue(s, s);
            items.add(lv);
        }
        // An empty list gets a single hint entry with value -1, so the spinner is never empty and
        // getSelectedDay reads -1 from it.
        if (items.isEmpty()) {
            Context ctx = context;
            items.add(new LabeledValue(String.valueOf(-1), ctx.getString(R.string.day_of_week_hint)));
        }
        ArrayAdapter<LabeledValue> adapter = new ArrayAdapter(context, R.layout.spinner_item, android.R.id.text1, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The old position is read before the adapter is replaced and set again only if it still
        // exists in the new list.
        int oldSelection = dayOfWeekSpinner.getSelectedItemPosition();
        dayOfWeekSpinner.setAdapter(adapter);
        if (oldSelection != -1 && oldSelection < adapter.getCount()) {
            dayOfWeekSpinner.setSelection(oldSelection);
        }
    }

    public final void populateWeeks(Calendar newDate) {
        boolean enabled = newDate != null;
        weekRow.setEnabled(enabled);
        weekSpinner.setEnabled(enabled);
        ArrayList<LabeledValue> items = new ArrayList<>(41);
        int maxWeeks = -1;
        if (newDate != null) {
            long nowMillis = System.currentTimeMillis();
            // Counts the days from the picked date to now; a future date gives a negative count.
            long diffMillis = nowMillis - newDate.getTimeInMillis();
            long diffDays = TimeUnit.DAYS.convert(diffMillis, TimeUnit.MILLISECONDS);
            boolean hasFraction = (diffDays % 7L) > 0;
            // Past dates round up to whole weeks: 10 days gives 10 / 7 = 1, plus 1 for the
            // remainder of 3, so 2 weeks. For a negative count the remainder is not positive, so
            // the division only truncates toward zero.
            long diffWeeks = (diffDays / 7L) + (hasFraction ? 1 : 0);
            // These are the weeks left out of 40, so 2 elapsed weeks list 1 to 38. A future date
            // would push the result above 40, so it is capped.
            maxWeeks = (int) (40 - diffWeeks);
            if (40 - diffWeeks > 40) {
                maxWeeks = 40;
            }
        }
        // A date 40 or more weeks back gives a maxWeeks of 0 or less, so nothing is added and only
        // the hint remains.
        for (int week = 1; week <= maxWeeks; week++) {
            String s = String.valueOf(week);
            LabeledValue lv = new LabeledValue(s, s);
            items.add(lv);
        }
        if (items.isEmpty()) {
            Context ctx = context;
            items.add(new LabeledValue(String.valueOf(-1), ctx.getString(R.string.week_hint)));
        }
        ArrayAdapter<LabeledValue> adapter = new ArrayAdapter(context, R.layout.spinner_item, android.R.id.text1, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        int oldSelection = weekSpinner.getSelectedItemPosition();
        weekSpinner.setAdapter(adapter);
        if (oldSelection != -1 && oldSelection < adapter.getCount()) {
            weekSpinner.setSelection(oldSelection);
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.date_view) {
            FragmentManager fragmentManager = fragment.getChildFragmentManager();
            String tag = "I9.d";
            // A picker already shown under this tag blocks a second one, for example after a quick
            // double tap.
            if (fragmentManager.findFragmentByTag(tag) != null) {
                return;
            }
            Calendar initial = selectedDate;
            // Without a chosen date the picker opens on the current time.
            if (initial == null) {
                initial = Calendar.getInstance();
            }
            long minRange = -273L;
            long maxRange = 0;
            long[] range = CommonUtils.getDayRangeMillis((int) minRange, (int) maxRange);
            long minDateInMillis = range[0];
            long maxDateInMillis = range[1];
            long startDate = minDateInMillis;
            // Long.MIN_VALUE marks a missing bound, and for the start it passes through unchanged.
            if (minDateInMillis == Long.MIN_VALUE) {
                startDate = Long.MIN_VALUE;
            }
            long endDate = maxDateInMillis;
            // The end is also treated as missing when a start exists and comes after it, so the
            // picker never gets an inverted range.
            if (maxDateInMillis == Long.MIN_VALUE || (minDateInMillis != Long.MIN_VALUE && minDateInMillis > maxDateInMillis)) {
                endDate = Long.MIN_VALUE;
            }
            long initialTimeInMillis = initial.getTimeInMillis();
            MaterialDatePicker.Builder<Long> datePickerBuilder = MaterialDatePicker.Builder.datePicker();
            String customTitle = null;
            if (!TextUtils.isEmpty(customTitle)) {
                datePickerBuilder.setTitleText(customTitle);
            }
            final f_2 constraintsBuilder = new f_2(7);
            CalendarConstraintsHelper.applyDateRange(datePickerBuilder, constraintsBuilder, startDate, endDate);
            if (initialTimeInMillis != Long.MIN_VALUE) {
                datePickerBuilder.setSelection(constraintsBuilder.W0(initialTimeInMillis));
            }
            MaterialDatePicker<Long> picker = datePickerBuilder.build();
            ConfigHelpers.attachPositiveClickListener(picker);
            // Showing the picker under this tag is what lets the check above find it on the next
            // click.
            picker.show(fragmentManager, tag);
        } else {
            if (id == android.R.id.button1) {
                // This needs a chosen date; selectedDate stays null until the user picks one or a
                // restore sets it.
                long selectedDateMillis = selectedDate.getTimeInMillis();
                int nowWeeks = getSelectedWeek();
                // 280 days, which is 40 weeks, minus the chosen weeks and days: week 10 and day 3
                // give 280 - 70 - 3 = 207 days added to the picked date.
                int daysOffset = 40 * 7 - (nowWeeks * 7) - getSelectedDay();
                long dueDateMillis = CommonUtils.addDaysToMillis(daysOffset, selectedDateMillis);
                int method = getMethod();
                // The listener gets the name that HashUtils.methodName returns for method 4, not
                // the bare number.
                callbacks.onCalculationTypeSelected(dueDateMillis, HashUtils.methodName(method));
            }
        }
    }
}
