/*
 * A date-entry panel whose period comes from a spinner of labeled values instead of fixed options.
 * getSelectedPeriod turns the selected item into a day count, falling back to 28. That count sets
 * both the picker's allowed range and the days added when OK is pressed. Changing the spinner
 * re-checks the stored date against the new range and clears it if it falls outside.
 * onDateChanged(null) then shows the prompt and disables OK.
 */
package app.weekpicker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.lansano.otpublishers.headless.Internal.Helper.b_2;
import com.lansano.otpublishers.headless.Internal.Network.f_2;
import com.zennezo.R;
import com.zennezo.ui.fragment.CalendarConstraintsHelper;
import com.zennezo.ui.fragment.DueDateCalculatorFragment;
import com.zennezo.ui.fragment.DueDateCalculationListener;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.LabeledValue;

import app.helpers.ConfigHelpers;
import app.log.CrashLog;
import common.HashUtils;
import androidx.core.content.ContextCompat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public final class SpinnerPeriodPanel extends BaseDateDelegate implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    public View okButton;
    /**
     * This item's value is never parsed: getSelectedPeriod maps any item with this label to 28.
     */
    public final String allPeriodLabel;
    public TextView dateText;
    /**
     * Items are cast to LabeledValue in createView and getSelectedPeriod, and their values are
     * cast to String.
     */
    public final List periodItems;
    public Spinner periodSpinner;

    public SpinnerPeriodPanel(DueDateCalculatorFragment fragment, DueDateCalculationListener callbacks) {
        super(fragment, callbacks);
        // Both fields read this.context, which the superclass constructor has set by the time
        // these lines run.
        this.periodItems = Arrays.asList(b_2.a(this.context, 1, R.array.custom_period_values, R.array.custom_period_labels));
        this.allPeriodLabel = this.context.getString(R.string.custom_period_all);
    }

    @Override
    public final void createView(ViewGroup viewGroup) {
        viewGroup.removeAllViews();
        this.inflater.inflate(R.layout.pref_alert_period_spinner_panel, viewGroup);
        TextView textView = (TextView) viewGroup.findViewById(R.id.selected_date_text);
        this.dateText = textView;
        textView.setOnClickListener(this);
        CommonUtils.tintCompoundDrawables(viewGroup.getContext(), this.dateText);
        View button = viewGroup.findViewById(android.R.id.button1);
        this.okButton = button;
        button.setOnClickListener(this);
        this.okButton.setEnabled(false);
        this.periodSpinner = (Spinner) viewGroup.findViewById(R.id.period_spinner);
        // ArrayAdapter shows each LabeledValue in the spinner through its toString.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this.context, R.layout.spinner, 16908308, this.periodItems);
        arrayAdapter.setDropDownViewResource(17367049);
        this.periodSpinner.setAdapter(arrayAdapter);
        // Preselect the 28-day period, falling back to the first item
        String defaultPeriod = String.valueOf(28);
        int selection = 0;
        int index = 0;
        for (LabeledValue labeledValue : (List<LabeledValue>) this.periodItems) {
            if (TextUtils.equals(defaultPeriod, (CharSequence) labeledValue.value)) {
                selection = index;
                break;
            }
            index++;
        }
        this.periodSpinner.setSelection(selection);
        this.periodSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Null shows the select_date prompt in the hint color and disables OK. A date is shown
     * formatted in the link color, and OK is enabled.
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
        this.dateText.setTextColor(ContextCompat.getColor(context, R.color.text_link));
    }

    /**
     * Matches the 1 that onClick passes to HashUtils.methodName.
     */
    @Override
    public final int getMethod() {
        return 1;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id != R.id.selected_date_text) {
            if (id != android.R.id.button1) {
                return;
            }
            long timeInMillis = this.selectedDate.getTimeInMillis();
            // Passes the period plus 252. With the default 28 that is 280, the negation of the
            // range's lower argument of -252 - 28.
            long addDaysToMillis = CommonUtils.addDaysToMillis(getSelectedPeriod() + 252, timeInMillis);
            this.callbacks.onCalculationTypeSelected(addDaysToMillis, HashUtils.methodName(1));
            return;
        }
        FragmentManager childFragmentManager = this.fragment.getChildFragmentManager();
        if (childFragmentManager.findFragmentByTag("I9.d") == null) {
            Calendar calendar = this.selectedDate;
            if (calendar == null) {
                calendar = Calendar.getInstance();
                // With no date chosen, the picker opens seven days before now. With period 28 and
                // no initialization, the upper range argument is 21 - 28 = -7, the same offset.
                calendar.add(Calendar.DAY_OF_YEAR, -7);
            }
            int selectedPeriod = getSelectedPeriod();
            // For period 28, the lower argument is -280 and the upper is 77 once initialized, else
            // -7. A longer period moves both arguments down by the same amount.
            long[] dayRangeMillis = CommonUtils.getDayRangeMillis(-252 - selectedPeriod, this.initialized ? 105 - selectedPeriod : 21 - selectedPeriod);
            long minMillis = dayRangeMillis[0];
            long maxMillis = dayRangeMillis[1];
            if (minMillis == Long.MIN_VALUE) {
                minMillis = Long.MIN_VALUE;
            }
            // Same unset-marker rule as the other panels: an unset or inverted upper end is
            // dropped.
            if (maxMillis == Long.MIN_VALUE || (minMillis != Long.MIN_VALUE && minMillis > maxMillis)) {
                maxMillis = Long.MIN_VALUE;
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

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        int selectedPeriod = getSelectedPeriod();
        Calendar calendar = this.selectedDate;
        if (calendar != null) {
            long timeInMillis = calendar.getTimeInMillis();
            // Uses the same range as onClick, with inclusive bounds, so a date the picker would
            // now refuse is cleared.
            long[] dayRangeMillis = CommonUtils.getDayRangeMillis(-252 - selectedPeriod, this.initialized ? 105 - selectedPeriod : 21 - selectedPeriod);
            if (timeInMillis >= dayRangeMillis[0] && timeInMillis <= dayRangeMillis[1]) {
                return;
            }
            // The selected date is outside the range allowed for the new period
            this.selectedDate = null;
            onDateChanged(null);
        }
    }

    /**
     * With no selection, the current date and range stay as they are.
     */
    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }

    /**
     * Returns 28 for the "all" label, and also when the value does not parse. A parse failure is
     * logged with the item and not rethrown. Any other value is read as a decimal integer, so "14"
     * gives 14. createView must have run first, and the spinner must have a selected item.
     */
    public final int getSelectedPeriod() {
        LabeledValue labeledValue = (LabeledValue) this.periodSpinner.getSelectedItem();
        int period = 28;
        if (!TextUtils.equals(labeledValue.label, this.allPeriodLabel)) {
            try {
                period = Integer.parseInt((String) labeledValue.value);
            } catch (Exception e) {
                String message = "Cannot parse period: " + labeledValue;
                int level = CrashLog.level;
                Log.e("c", message);
            }
        }
        return period;
    }
}
