/*
 * A date-entry panel. createView inflates a layout with a date label and an OK button, and sends
 * clicks on both to onClick. Tapping the label opens a MaterialDatePicker limited to a range from
 * CommonUtils.getDayRangeMillis, and onDateChanged then shows the chosen date and enables OK.
 * Pressing OK sends CommonUtils.addDaysToMillis of 266 and the stored date to the listener,
 * together with the method name for 2.
 */
package app.weekpicker;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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

public final class DatePickerPanel extends BaseDateDelegate implements View.OnClickListener {
    public View okButton;
    public TextView dateText;

    public DatePickerPanel(DueDateCalculatorFragment fragment, DueDateCalculationListener callbacks) {
        super(fragment, callbacks);
    }

    @Override
    public final void createView(ViewGroup viewGroup) {
        viewGroup.removeAllViews();
        // Clearing the container first stops repeated createView calls from stacking copies of the
        // layout in the same container.
        this.inflater.inflate(R.layout.pref_alert_panel, viewGroup);
        TextView textView = (TextView) viewGroup.findViewById(R.id.selected_date_text);
        this.dateText = textView;
        textView.setOnClickListener(this);
        CommonUtils.tintCompoundDrawables(viewGroup.getContext(), this.dateText);
        View button = viewGroup.findViewById(android.R.id.button1);
        this.okButton = button;
        button.setOnClickListener(this);
        // OK stays disabled until onDateChanged runs, so onClick can read selectedDate on OK
        // without a null check.
        this.okButton.setEnabled(false);
    }

    /**
     * Expects a non-null calendar. After a date is chosen, the label shows it in the link color.
     */
    @Override
    public final void onDateChanged(Calendar calendar) {
        this.dateText.setText(this.dateFormat.format(calendar.getTime()));
        Context context = this.context;
        this.dateText.setTextColor(ContextCompat.getColor(context, R.color.text_link));
        this.okButton.setEnabled(true);
    }

    /**
     * Matches the 2 that onClick passes to HashUtils.methodName.
     */
    @Override
    public final int getMethod() {
        return 2;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id != R.id.selected_date_text) {
            if (id != android.R.id.button1) {
                return;
            }
            // The listener gets addDaysToMillis applied to 266 and the chosen time, plus the
            // method name for the same 2 that getMethod returns.
            long addDaysToMillis = CommonUtils.addDaysToMillis(266, this.selectedDate.getTimeInMillis());
            this.callbacks.onCalculationTypeSelected(addDaysToMillis, HashUtils.methodName(2));
            return;
        }
        FragmentManager childFragmentManager = this.fragment.getChildFragmentManager();
        // Checking for the tag first keeps a second tap from opening another picker while one is
        // already attached.
        if (childFragmentManager.findFragmentByTag("I9.d") == null) {
            Calendar calendar = this.selectedDate;
            if (calendar == null) {
                // If no date has been chosen yet, the picker opens on the current time, and that
                // time is not stored.
                calendar = Calendar.getInstance();
            }
            // The range arguments are -266 and 98 once initialized. Before that they are -266 and
            // 0.
            long[] dayRangeMillis = CommonUtils.getDayRangeMillis(-266, this.initialized ? 98 : 0);
            long minMillis = dayRangeMillis[0];
            long maxMillis = dayRangeMillis[1];
            if (minMillis == Long.MIN_VALUE) {
                minMillis = Long.MIN_VALUE;
            }
            // Long.MIN_VALUE marks an unset bound. An upper end that is unset or below the lower
            // end is dropped, so an inverted range is never passed on.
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
                // The selection goes through the helper's W0 before it is set. This step is
                // skipped when the time equals the unset marker.
                builder.setSelection(dateHelper.W0(timeInMillis));
            }
            MaterialDatePicker<Long> picker = builder.build();
            ConfigHelpers.attachPositiveClickListener(picker);
            picker.show(childFragmentManager, "I9.d");
        }
    }
}
