/*
 * Drives the conception-date form of the due date calculator: a date field opens a bounded date
 * picker, and a confirm button turns the chosen date into a due date. Clicks on both views go
 * through onClick. The picker's result arrives in onDate, which shows the formatted date and
 * enables the confirm button, which starts disabled. The date is held by the base controller and
 * read back through getDate() by both the picker and the calculation.
 */
package com.zennezo.ui.fragment.duedatecalculator;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zennezo.ui.fragment.DatePickerDialogFragment;
import com.zennezo.utils.DueDateUtils;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.Calendar;

public class ControllerConceptionDate extends DueDateCalculatorControllerBase implements
        View.OnClickListener {

    public static final String TAG = ControllerConceptionDate.class.getSimpleName();

    public TextView chooseDateView;
    public View confirmButton;

    /**
     * Reads the stored date and passes its epoch millis to DueDateUtils.convertToDueDateConceived,
     * then hands the resulting millis to onDueDateCalculated. getDate() is used without a null
     * check, so this depends on the confirm button staying disabled until onDate has run.
     */
    public final void calculateDueDate() {
        final Calendar date = getDate();
        final long inTimeMillis = date.getTimeInMillis();
        final long outTimeMillis = DueDateUtils.convertToDueDateConceived(inTimeMillis);
        onDueDateCalculated(outTimeMillis);
    }

    public final void showDatePicker() {
        final Fragment fragment = mFragment;
        final FragmentManager fm = fragment.getChildFragmentManager();
        final String tag = DatePickerDialogFragment.TAG;
        // Opens nothing when a picker with this tag is already attached to the child fragment
        // manager, so quick repeated taps don't stack a second dialog.
        if (fm.findFragmentByTag(tag) == null) {
            Calendar calendar = getDate();
            // With no date chosen yet, the picker opens on today.
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            final Bundle b =
                    DatePickerDialogFragment.constructArgs(
                            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
            // Index 0 and index 1 are the earliest and latest selectable times, and the range
            // changes with whether pregnancy prediction is allowed.
            final long[] range = DueDateUtils.getRangeConceivedDate(isAllowPredictPregnancy());
            DatePickerDialogFragment.setRange(b, range[0], range[1]);
            DatePickerDialogFragment.getInstance(b).show(fm, tag);
        }
    }

    public ControllerConceptionDate(@NonNull Fragment fragment) {
        super(fragment);
    }

    @Override
    @NonNull
    public Method getMethod() {
        return Method.CONCEPTION_DATE;
    }

    @Override
    public void initUI(ViewGroup parent) {
        super.initUI(parent);
        mInflater.inflate(R.layout.view_due_date_conception_date, parent);

        chooseDateView = parent.findViewById(R.id.choose_date);
        chooseDateView.setOnClickListener(this);
        UIUtils.setTintCompoundDrawablesRelativeColorStateListRes(parent.getContext(),
                R.color.text_color_secondary_selector,
                chooseDateView);

        confirmButton = parent.findViewById(android.R.id.button1);
        confirmButton.setOnClickListener(this);
        // Disabled until onDate supplies a date, because calculateDueDate needs one.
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
        // The chosen date is shown through the base class's date format, and the text takes the
        // filled-in color instead of the placeholder look.
        chooseDateView.setText(mDateFormat.format(cal.getTime()));
        chooseDateView.setTextColor(UIUtils.getColor(mContext, R.color.neutral1_5));
        confirmButton.setEnabled(true);
    }
}
