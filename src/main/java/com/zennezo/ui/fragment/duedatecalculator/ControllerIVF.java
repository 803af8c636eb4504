/*
 * Drives the IVF form of the due date calculator: the user picks a transfer date and a 3-day or
 * 5-day embryo transfer, and the confirm button turns both into a due date. The radio group and
 * the date share a constraint, because the allowed date range depends on the transfer days.
 * Changing the radio choice therefore re-checks the stored date and clears it when it no longer
 * fits. onDate mirrors the stored date in the label and ties the confirm button's enabled state to
 * whether a date exists.
 */
package com.zennezo.ui.fragment.duedatecalculator;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zennezo.ui.fragment.DatePickerDialogFragment;
import com.zennezo.utils.DueDateUtils;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.Calendar;

public class ControllerIVF extends DueDateCalculatorControllerBase implements
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    public static final String TAG = ControllerIVF.class.getSimpleName();

    public TextView chooseDateView;
    public RadioGroup transferDateGroup;
    public View confirmButton;

    /**
     * Maps the radio selection to embryo age in days. The 3-day button gives 3, and every other
     * state gives 5, including no checked button (id -1).
     */
    public final int getTransferDays() {
        return transferDateGroup.getCheckedRadioButtonId() == R.id.ivf_3d_transfer ? 3 : 5;
    }

    public final void calculateDueDate() {
        final Calendar date = getDate();
        final long inTimeMillis = date.getTimeInMillis();
        // The transfer date's millis and the embryo age together decide the result. For example,
        // the same date yields different due dates for 3 and for 5.
        final long outTimeMillis = DueDateUtils.convertToDueDateIVF(inTimeMillis, getTransferDays());
        onDueDateCalculated(outTimeMillis);
    }

    /**
     * A date that was valid for one embryo age can fall outside the range for the other. When the
     * date lies before range[0] or after range[1], it is cleared through resetDate instead of
     * being kept. With no date chosen there is nothing to check.
     */
    public final void checkDateRange() {
        final Calendar date = getDate();
        if (date != null) {
            final long timeInMillis = date.getTimeInMillis();
            final long[] range = DueDateUtils.getRangeIVF(getTransferDays(), isAllowPredictPregnancy());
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
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            final Bundle b =
                    DatePickerDialogFragment.constructArgs(
                            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
            // The range is read at open time from the currently checked transfer days, so
            // switching the radio button changes which days the picker allows.
            final long[] range = DueDateUtils.getRangeIVF(
                    getTransferDays(), isAllowPredictPregnancy());
            DatePickerDialogFragment.setRange(b, range[0], range[1]);
            DatePickerDialogFragment.getInstance(b).show(fm, tag);
        }
    }

    public ControllerIVF(@NonNull Fragment fragment) {
        super(fragment);
    }

    @Override
    @NonNull
    public Method getMethod() {
        return Method.IVF;
    }

    @Override
    public void initUI(ViewGroup parent) {
        super.initUI(parent);
        mInflater.inflate(R.layout.view_due_date_ivf, parent);

        chooseDateView = parent.findViewById(R.id.choose_date);
        chooseDateView.setOnClickListener(this);
        UIUtils.setTintCompoundDrawablesRelativeColorStateListRes(parent.getContext(),
                                                                  R.color.text_color_secondary_selector,
                                                                  chooseDateView);

        transferDateGroup = parent.findViewById(R.id.ivf_transfer_date_group);
        // Each change of transfer type re-validates the stored date through checkDateRange.
        transferDateGroup.setOnCheckedChangeListener(this);

        confirmButton = parent.findViewById(android.R.id.button1);
        confirmButton.setOnClickListener(this);
        // Stays disabled until onDate receives a non-null date.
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
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checkDateRange();
    }

    @Override
    public void onDate(Calendar cal) {
        // A null calendar restores the placeholder label and its muted color and disables confirm,
        // which keeps calculateDueDate from running without a date.
        if (cal == null) {
            chooseDateView.setText(R.string.calculator_choose_date_label);
            chooseDateView.setTextColor(UIUtils.getColor(mContext, R.color.neutral9_5));
            confirmButton.setEnabled(false);
        } else {
            chooseDateView.setText(mDateFormat.format(cal.getTime()));
            chooseDateView.setTextColor(UIUtils.getColor(mContext, R.color.neutral1_5));
            confirmButton.setEnabled(true);
        }
    }
}
