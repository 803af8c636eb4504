/*
 * Uses the same date-entry flow as the single-date panel, plus a radio group that picks a period
 * of 3 (three_month checked) or 5. The period changes both the picker's allowed range and the day
 * count sent on OK. Changing the period re-checks the stored date and clears it if it falls
 * outside the new range. onDateChanged accepts null, which restores the prompt and disables OK, so
 * onClick never reads a null selectedDate on OK.
 */
package app.weekpicker;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.lansano.otpublishers.headless.Internal.Network.f_2;
import com.zennezo.R;
import com.zennezo.ui.fragment.CalendarConstraintsHelper;
import com.zennezo.ui.fragment.DueDateCalculatorFragment;
import com.zennezo.ui.fragment.DueDateCalculationListener;
import com.zennezo.utils.CommonUtils;

import app.helpers.ConfigHelpers;
import common.HashUtils;
import androidx.core.content.ContextCompat;
import java.util.Calendar;

public final class RadioPeriodPanel extends BaseDateDelegate implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public View okButton;
    public TextView dateText;
    /**
     * Every range and OK computation reads this group at the moment of use, so whichever button is
     * checked then decides the period.
     */
    public RadioGroup periodGroup;

    public RadioPeriodPanel(DueDateCalculatorFragment fragment, DueDateCalculationListener callbacks) {
        super(fragment, callbacks);
    }

    @Override
    public final void createView(ViewGroup viewGroup) {
        viewGroup.removeAllViews();
        this.inflater.inflate(R.layout.pref_alert_period_panel, viewGroup);
        TextView textView = (TextView) viewGroup.findViewById(R.id.selected_date_text);
        this.dateText = textView;
        textView.setOnClickListener(this);
        CommonUtils.tintCompoundDrawables(viewGroup.getContext(), this.dateText);
        RadioGroup radioGroup = (RadioGroup) viewGroup.findViewById(R.id.selection_radio_group);
        this.periodGroup = radioGroup;
        radioGroup.setOnCheckedChangeListener(this);
        View button = viewGroup.findViewById(android.R.id.button1);
        this.okButton = button;
        button.setOnClickListener(this);
        // Stays disabled until a date is chosen. onDateChanged(null) disables it again.
        this.okButton.setEnabled(false);
    }

    /**
     * A null calendar means no date: the label shows the select_date prompt in the hint color.
     */
    @Override
    public final void onDateChanged(Calendar calendar) {
        Context context = this.context;
        if (calendar == null) {
            this.dateText.setText(R.string.select_date);
            this.dateText.setTextColor(ContextCompat.getColor(context, R.color.text_hint));
            this.okButton.setEnabled(false);
            return;
        }
        this.dateText.setText(this.dateFormat.format(calendar.getTime()));
        this.okButton.setEnabled(true);
        this.dateText.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
    }

    /**
     * Matches the 3 that onClick passes to HashUtils.methodName.
     */
    @Override
    public final int getMethod() {
        return 3;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        // When no date has been chosen, there is nothing to re-check.
        Calendar calendar = this.selectedDate;
        if (calendar != null) {
            long timeInMillis = calendar.getTimeInMillis();
            int period = this.periodGroup.getCheckedRadioButtonId() == R.id.three_month ? 3 : 5;
            // With three_month checked, the range arguments are -263 and 101 (0 before
            // initialization). Otherwise they are -261 and 101 or 0.
            long[] dayRangeMillis = CommonUtils.getDayRangeMillis(period - 266, this.initialized ? 101 : 0);
            // Both ends are inclusive, so a date exactly on a bound is kept.
            if (timeInMillis >= dayRangeMillis[0] && timeInMillis <= dayRangeMillis[1]) {
                return;
            }
            // The selected date is outside the range allowed for the new period
            this.selectedDate = null;
            onDateChanged(null);
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id != R.id.selected_date_text) {
            if (id != android.R.id.button1) {
                return;
            }
            long timeInMillis = this.selectedDate.getTimeInMillis();
            // Passes 266 minus the period: 263 for three_month and 261 otherwise. This mirrors the
            // range's lower argument of period - 266.
            long addDaysToMillis = CommonUtils.addDaysToMillis(266 - (this.periodGroup.getCheckedRadioButtonId() == R.id.three_month ? 3 : 5), timeInMillis);
            this.callbacks.onCalculationTypeSelected(addDaysToMillis, HashUtils.methodName(3));
            return;
        }
        FragmentManager childFragmentManager = this.fragment.getChildFragmentManager();
        // Skips opening when a picker with this tag is already shown.
        if (childFragmentManager.findFragmentByTag("I9.d") == null) {
            Calendar selected = this.selectedDate;
            // Falls back to now when nothing is selected, without storing it in selectedDate.
            Calendar calendar = selected == null ? Calendar.getInstance() : selected;
            int period = this.periodGroup.getCheckedRadioButtonId() == R.id.three_month ? 3 : 5;
            long[] dayRangeMillis = CommonUtils.getDayRangeMillis(period - 266, this.initialized ? 101 : 0);
            // maxMillis starts at the unset marker. It takes the range end only when that end is
            // set and not below the start, so an inverted range leaves the upper bound open.
            long maxMillis = Long.MIN_VALUE;
            long minMillis = dayRangeMillis[0];
            long rangeEnd = dayRangeMillis[1];
            if (minMillis == Long.MIN_VALUE) {
                minMillis = Long.MIN_VALUE;
            }
            if (rangeEnd != Long.MIN_VALUE && (minMillis == Long.MIN_VALUE || minMillis <= rangeEnd)) {
                maxMillis = rangeEnd;
            }
            long timeInMillis = calendar.getTimeInMillis();
            MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
            if (!TextUtils.isEmpty(null)) {
                builder.setTitleText(null);
            }
            f_2 dateHelper = new f_2(7);
            CalendarConstraintsHelper.applyDateRange(builder, dateHelper, minMillis, maxMillis);
            if (timeInMillis != Long.MIN_VALUE) {
                builder.setSelection(dateHelper.W0(timeInMillis));
            }
            MaterialDatePicker<Long> picker = builder.build();
            ConfigHelpers.attachPositiveClickListener(picker);
            picker.show(childFragmentManager, "I9.d");
        }
    }
}
