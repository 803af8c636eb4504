/*
 * Drives the last-period form of the due date calculator: the user picks the first day of the last
 * period and a cycle length from a spinner, and confirm turns both into a due date. The cycle
 * length feeds into three places: the calculation, the picker's allowed range, and a range check
 * that runs on every spinner selection and clears a date that no longer fits. Cycle length falls
 * back to 28 days whenever the choice is unknown or unreadable. onDate mirrors the stored date in
 * the label and enables confirm only while a date exists.
 */
package com.zennezo.ui.fragment.duedatecalculator;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zennezo.ui.fragment.DatePickerDialogFragment;
import com.zennezo.utils.DueDateUtils;
import com.zennezo.utils.ResourcePair;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ControllerLastPeriod extends DueDateCalculatorControllerBase implements
        View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    public static final String TAG = ControllerLastPeriod.class.getSimpleName();

    /**
     * Cycle-length choices come from two parallel string arrays: the values become keys and the
     * names become the shown text. This field and unknownCycleLabel read mContext in field
     * initializers. Java runs those right after super(fragment) returns, so mContext must already
     * be set by the base constructor.
     */
    public final List<ResourcePair.SimplePair<String>> cycleLengthPairs =
            Arrays.asList(ResourcePair.STRING.getPairs(mContext,
                    R.array.cycle_length_values,
                    R.array.cycle_length_names));
    public final String unknownCycleLabel =
            mContext.getString(R.string.cycle_length_unknown);
    public TextView chooseDateView;
    public View confirmButton;
    public Spinner cycleSpinner;

    /**
     * Performs a linear search that compares the number's decimal text with each key and returns
     * the first matching position. When no key matches, it returns 0, the first item. For example,
     * a cycle length of 28 selects the item keyed "28", and a length absent from the list selects
     * position 0.
     */
    public static int indexOfCycleLength(int cycleLength, List<ResourcePair.SimplePair<String>> cycleLengthPairs) {
        final String cycleLengthString = String.valueOf(cycleLength);
        int pos = 0;
        for (ResourcePair.SimplePair<String> item : cycleLengthPairs) {
            if (TextUtils.equals(cycleLengthString, item.getKey())) {
                return pos;
            }
            ++pos;
        }
        return 0;
    }

    public final void calculateDueDate() {
        final Calendar date = getDate();
        final long inTimeMillis = date.getTimeInMillis();
        // The cycle length is read from the spinner at click time, so the result always reflects
        // the current selection.
        final long outTimeMillis = DueDateUtils.convertToDueDateLastPeriod(inTimeMillis, getCycleLength());
        onDueDateCalculated(outTimeMillis);
    }

    /**
     * Compares the selected item's string form, the text ArrayAdapter shows, with the
     * unknown-cycle label. A match, or a key that fails to parse as an int, falls back to 28 days,
     * so the calculation and the range checks always get a number.
     */
    public final int getCycleLength() {
        final Spinner spinner = cycleSpinner;
        final ResourcePair.SimplePair<String> pair =
                (ResourcePair.SimplePair<String>) spinner.getSelectedItem();
        if (TextUtils.equals(pair.toString(), unknownCycleLabel)) {
            return 28;
        } else {
            try {
                return Integer.parseInt(pair.getKey());
            } catch (Exception e) {
                Log.e(TAG, "Cannot parse period: " + pair);
                return 28;
            }
        }
    }

    /**
     * Clears the stored date through resetDate when it lies before range[0] or after range[1] for
     * the given cycle length, for example after switching to a length whose range excludes it.
     * Nothing happens while no date is chosen.
     */
    public final void checkDateRange(int cycleLength) {
        final Calendar date = getDate();
        if (date != null) {
            final long timeInMillis = date.getTimeInMillis();
            final long[] range = DueDateUtils.getRangeLastPeriod(cycleLength, isAllowPredictPregnancy());
            if (timeInMillis < range[0] || timeInMillis > range[1]) {
                resetDate();
            }
        }
    }

    public final void showDatePicker() {
        final Fragment fragment = mFragment;
        final FragmentManager fm = fragment.getChildFragmentManager();
        final String tag = DatePickerDialogFragment.TAG;
        if (fm.findFragmentByTag(tag) == null) {
            Calendar calendar = getDate();
            // Without a stored date the picker opens a week before today, not on today.
            if (calendar == null) {
                calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, -7);
            }
            final Bundle b =
                    DatePickerDialogFragment.constructArgs(
                            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
            // The allowed range follows the cycle length selected at open time and the prediction
            // flag.
            final long[] range = DueDateUtils.getRangeLastPeriod(
                    getCycleLength(), isAllowPredictPregnancy());
            DatePickerDialogFragment.setRange(b, range[0], range[1]);
            DatePickerDialogFragment.getInstance(b).show(fm, tag);
        }
    }

    public ControllerLastPeriod(@NonNull Fragment fragment) {
        super(fragment);
    }

    @Override
    @NonNull
    public Method getMethod() {
        return Method.LAST_PERIOD;
    }

    @Override
    public void initUI(ViewGroup parent) {
        super.initUI(parent);
        mInflater.inflate(R.layout.view_due_date_last_period, parent);

        chooseDateView = parent.findViewById(R.id.choose_date);
        chooseDateView.setOnClickListener(this);
        UIUtils.setTintCompoundDrawablesRelativeColorStateListRes(parent.getContext(),
                R.color.text_color_secondary_selector,
                chooseDateView);

        confirmButton = parent.findViewById(android.R.id.button1);
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(false);

        cycleSpinner = parent.findViewById(R.id.cycle);
        final ArrayAdapter<ResourcePair.SimplePair<String>> adapter =
                new ArrayAdapter<>(mContext,
                        R.layout.spinner_item_calculator,
                        android.R.id.text1,
                        cycleLengthPairs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cycleSpinner.setAdapter(adapter);
        // Preselects the 28-day entry. If the list has no "28" key, indexOfCycleLength falls back
        // to position 0.
        cycleSpinner.setSelection(indexOfCycleLength(28, cycleLengthPairs));

        // Each new selection re-validates the stored date against the new cycle length's range.
        cycleSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1: {
                calculateDueDate();
                break;
            }
            case R.id.choose_date: {
                showDatePicker();
                break;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        checkDateRange(getCycleLength());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onDate(Calendar cal) {
        // A null calendar restores the placeholder label and its muted color and disables confirm,
        // so calculateDueDate never runs without a date.
        if (cal == null) {
            chooseDateView.setText(R.string.calculator_choose_date_label);
            chooseDateView.setTextColor(UIUtils.getColor(mContext, R.color.neutral9_5));
            confirmButton.setEnabled(false);
        } else {
            chooseDateView.setText(mDateFormat.format(cal.getTime()));
            confirmButton.setEnabled(true);
            chooseDateView.setTextColor(UIUtils.getColor(mContext, R.color.neutral1_5));
        }
    }
}
