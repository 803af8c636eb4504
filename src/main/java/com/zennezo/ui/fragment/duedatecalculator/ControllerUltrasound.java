/*
 * Drives the ultrasound form of the due date calculator: the user picks the scan date, then the
 * gestational age seen on the scan as weeks and days, and confirm computes the due date from all
 * three. The inputs form a chain. onDate rebuilds the weeks spinner for the chosen date, each
 * weeks selection rebuilds the days spinner for that date and week count, and each days selection
 * enables confirm only when the date, weeks and days are all real values. Spinner items keyed "-1"
 * act as hints; parsing them yields -1, the same value the readers return on any parse failure, so
 * -1 marks "no valid choice" throughout.
 */
package com.zennezo.ui.fragment.duedatecalculator;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zennezo.ui.fragment.DatePickerDialogFragment;
import com.zennezo.utils.DueDateUtils;
import com.zennezo.utils.ResourcePair;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ControllerUltrasound extends DueDateCalculatorControllerBase implements
        View.OnClickListener {

    public static final String TAG = ControllerUltrasound.class.getSimpleName();

    public TextView chooseDateView;
    public View weeksLabel;
    public Spinner weeksSpinner;
    public View daysLabel;
    public Spinner daysSpinner;
    public View confirmButton;

    /**
     * Each weeks selection rebuilds the days list, because the number of valid days depends on
     * both the scan date and the chosen week count.
     */
    public final AdapterView.OnItemSelectedListener weeksListener =
            new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            updateDaysSpinner(getDate(), readSelectedWeeks());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    };

    /**
     * Confirm is enabled only when a date is set and neither spinner shows a hint item, since
     * either hint parses to -1 and keeps the button disabled.
     */
    public final AdapterView.OnItemSelectedListener daysListener =
            new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            confirmButton.setEnabled(
                    getDate() != null &&
                            readSelectedWeeks() != -1 &&
                            readSelectedDays() != -1);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    };

    /**
     * Feeds the scan date's millis and the parsed weeks and days to
     * DueDateUtils.convertToDueDateUltrasound. This relies on daysListener having enabled confirm
     * only for a set date and real selections.
     */
    public final void calculateDueDate() {
        final Calendar date = getDate();
        final long inTimeMillis = date.getTimeInMillis();
        final long outTimeMillis = DueDateUtils.convertToDueDateUltrasound(
                inTimeMillis,
                readSelectedWeeks(),
                readSelectedDays());
        onDueDateCalculated(outTimeMillis);
    }

    /**
     * Offers weeks from 1 up to the maximum DueDateUtils allows for this date, each with the same
     * key and label. For example, a maximum of 12 yields "1" to "12". When the maximum is below 1,
     * the list holds a single hint item keyed "-1", so the spinner is never empty and
     * readSelectedWeeks returns -1.
     */
    public final List<ResourcePair.SimplePair<String>> buildWeeksItems(@Nullable Calendar date) {
        final List<ResourcePair.SimplePair<String>> items;
        final int maxWeek = DueDateUtils.getMaxPregnancyWeekUltrasound(date);
        items = new ArrayList<>(41);

        for (int w = 1; w <= maxWeek; ++w) {
            String label = String.valueOf(w);
            items.add(new ResourcePair.SimplePair<>(label, label));
        }
        if (items.isEmpty()) {
            items.add(new ResourcePair.SimplePair<>(String.valueOf(-1),
                    mContext.getString(R.string.calculator_ultrasound_weeks_hint)));
        }
        return items;
    }

    /**
     * Offers days from 0 to maxDay - 1. For example, a maximum of 7 yields "0" to "6". A maximum
     * of 0 or less leaves a single hint item keyed "-1", which readSelectedDays turns into -1.
     */
    public final List<ResourcePair.SimplePair<String>> buildDaysItems(@Nullable Calendar date, int weeks) {
        final List<ResourcePair.SimplePair<String>> items;
        final int maxDay = DueDateUtils.getMaxPregnancyDayUltrasound(date, weeks);

        items = new ArrayList<>(1);

        for (int d = 0; d < maxDay; ++d) {
            String label = String.valueOf(d);
            items.add(new ResourcePair.SimplePair<>(label, label));
        }
        if (items.isEmpty()) {
            items.add(new ResourcePair.SimplePair<>(String.valueOf(-1),
                    mContext.getString(R.string.calculator_ultrasound_days_hint)));
        }
        return items;
    }

    /**
     * Parses the selected key. Hint items and any unparsable key both give -1, which callers treat
     * as no valid week count.
     */
    public final int readSelectedWeeks() {
        final ResourcePair.SimplePair<String> pair =
                (ResourcePair.SimplePair<String>) weeksSpinner.getSelectedItem();
        try {
            return Integer.parseInt(pair.getKey());
        } catch (Exception e) {
            Log.e(TAG, "Cannot parse week : " + pair);
            return -1;
        }
    }

    /**
     * Uses the same parsing and the same -1 value as readSelectedWeeks, here for the days spinner.
     */
    public final int readSelectedDays() {
        final ResourcePair.SimplePair<String> pair =
                (ResourcePair.SimplePair<String>) daysSpinner.getSelectedItem();
        try {
            return Integer.parseInt(pair.getKey());
        } catch (Exception e) {
            Log.e(TAG, "Cannot parse week : " + pair);
            return -1;
        }
    }

    public final void showDatePicker() {
        final Fragment fragment = mFragment;
        final FragmentManager fm = fragment.getChildFragmentManager();
        final String tag = DatePickerDialogFragment.TAG;
        if (fm.findFragmentByTag(tag) == null) {
            Calendar calendar = getDate();
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            final Bundle b =
                    DatePickerDialogFragment.constructArgs(
                            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));

            // The allowed scan-date range is requested without the prediction flag or any other
            // input, unlike the other calculation methods.
            final long[] range = DueDateUtils.getRangeUltrasound();
            DatePickerDialogFragment.setRange(b, range[0], range[1]);
            DatePickerDialogFragment.getInstance(b).show(fm, tag);
        }
    }

    /**
     * Enables the days spinner and its label only when both a date and a real week count exist.
     */
    public final void updateDaysSpinner(@Nullable Calendar date, int weeks) {
        daysLabel.setEnabled(date != null && weeks != -1);
        daysSpinner.setEnabled(date != null && weeks != -1);

        final List<ResourcePair.SimplePair<String>> items = buildDaysItems(date, weeks);
        final ArrayAdapter<ResourcePair.SimplePair<String>> adapter =
                new ArrayAdapter<>(mContext,
                        R.layout.spinner_item_calculator,
                        android.R.id.text1,
                        items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The old position is taken before setAdapter replaces the list and is reapplied only if
        // it still exists. For example, position 5 survives a rebuild to 7 items but not a rebuild
        // to 3.
        int index = daysSpinner.getSelectedItemPosition();
        daysSpinner.setAdapter(adapter);
        if (index != -1 && index < adapter.getCount()) {
            daysSpinner.setSelection(index);
        }
    }

    /**
     * Rebuilds the weeks list for the given date and enables it only when a date exists. It keeps
     * the previous position when the new list is long enough, as updateDaysSpinner does.
     */
    public final void updateWeeksSpinner(@Nullable Calendar date) {
        weeksLabel.setEnabled(date != null);
        weeksSpinner.setEnabled(date != null);

        final List<ResourcePair.SimplePair<String>> items = buildWeeksItems(date);
        final ArrayAdapter<ResourcePair.SimplePair<String>> weeksAdapter =
                new ArrayAdapter<>(mContext,
                        R.layout.spinner_item_calculator,
                        android.R.id.text1,
                        items);
        weeksAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        int index = weeksSpinner.getSelectedItemPosition();
        weeksSpinner.setAdapter(weeksAdapter);
        if (index != -1 && index < weeksAdapter.getCount()) {
            weeksSpinner.setSelection(index);
        }
    }

    public ControllerUltrasound(@NonNull Fragment fragment) {
        super(fragment);
    }

    @Override
    @NonNull
    public Method getMethod() {
        return Method.ULTRASOUND;
    }

    @Override
    public void initUI(ViewGroup parent) {
        super.initUI(parent);
        mInflater.inflate(R.layout.view_due_date_ultrasound, parent);

        chooseDateView = parent.findViewById(R.id.choose_date);
        chooseDateView.setOnClickListener(this);
        UIUtils.setTintCompoundDrawablesRelativeColorStateListRes(parent.getContext(),
                R.color.text_color_secondary_selector,
                chooseDateView);

        weeksLabel = parent.findViewById(R.id.weeks_label);
        weeksLabel.setEnabled(false);
        weeksSpinner = parent.findViewById(R.id.weeks_picker);
        // By default it is disabled.
        weeksSpinner.setEnabled(false);
        // Seeds the weeks spinner with its no-date content, and the null date keeps it disabled.
        updateWeeksSpinner(null);
        weeksSpinner.setOnItemSelectedListener(weeksListener);

        daysLabel = parent.findViewById(R.id.days_label);
        // Although these are enabled here, updateDaysSpinner(null, -1) disables both again right
        // away because there is no date and no week count.
        daysLabel.setEnabled(true);
        daysSpinner = parent.findViewById(R.id.days_picker);
        daysSpinner.setEnabled(true);
        updateDaysSpinner(null, -1);
        daysSpinner.setOnItemSelectedListener(daysListener);

        confirmButton = parent.findViewById(android.R.id.button1);
        confirmButton.setOnClickListener(this);
        // Enabled only by daysListener, once the date, weeks and days are all valid.
        confirmButton.setEnabled(false);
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
    public void onDate(Calendar cal) {
        // Only the weeks list is rebuilt here; the days list and the confirm state follow from the
        // weeks spinner's selection callback.
        chooseDateView.setText(mDateFormat.format(cal.getTime()));
        chooseDateView.setTextColor(UIUtils.getColor(mContext, R.color.neutral1_5));
        updateWeeksSpinner(cal);
    }

    @Override
    public void restoreState(@Nullable Bundle inState) {
        // Once a bundle has been restored, the days list is rebuilt from the restored date and the
        // current weeks selection so that they match. Without a bundle, the content set in initUI
        // stays in place.
        super.restoreState(inState);
        if (inState != null) {
            updateDaysSpinner(getDate(), readSelectedWeeks());
        }
    }
}
