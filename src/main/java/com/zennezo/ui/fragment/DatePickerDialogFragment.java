/*
 * A dialog showing a wheel date picker with Cancel and OK buttons. The picker is preset from the
 * year, month and day arguments and can be limited to a min/max date range. Callers build the
 * arguments with constructArgs, may add setRange, and create the fragment with getInstance.
 * onAttach accepts a host implementing OnDateSetListenerProvider, keyed by the target request
 * code, and otherwise calls requireCallbackHost for ListenerProvider.
 */
package com.zennezo.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.R;
import com.zennezo.ui.view.WheelDatePicker;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.FragmentUtils;

import app.feed.ui.MultiActionClickListener;

import java.util.Calendar;

public class DatePickerDialogFragment extends androidx.appcompat.app.AppCompatDialogFragment {
    /**
     * Keys are prefixed with the class name so they stay distinct from other keys in a shared
     * arguments Bundle.
     */
    public static final String EXTRA_YEAR = DatePickerDialogFragment.class.getName() + ".EXTRA_YEAR";
    public static final String EXTRA_MONTH = DatePickerDialogFragment.class.getName() + ".EXTRA_MONTH";
    public static final String EXTRA_DAY = DatePickerDialogFragment.class.getName() + ".EXTRA_DAY";
    public static final String EXTRA_MIN_DATE = DatePickerDialogFragment.class.getName() + ".EXTRA_MIN_DATE";
    public static final String EXTRA_MAX_DATE = DatePickerDialogFragment.class.getName() + ".EXTRA_MAX_DATE";
    /**
     * One listener, created with this fragment, is attached to both Cancel and OK in
     * onViewCreated.
     */
    public final MultiActionClickListener clickListener = new MultiActionClickListener(this, 10);
    public TextView cancelButton;
    public TextView confirmButton;
    public WheelDatePicker datePicker;

    public static final String TAG = FragmentUtils.getTag(DatePickerDialogFragment.class);

    /**
     * The other host contract, of the due date calculator and the profile forms (as
     * MonthYearWheelDatePickerDialogFragment's): the listener for the dialog's request code
     * (FragmentUtils.getTargetRequestCode), told the picked date on OK. It may be null.
     */
    public interface OnDateSetListenerProvider {
        @Nullable
        DatePickerDialog.OnDateSetListener getOnDateSetListener(int requestCode);
    }

    public DatePickerDialogFragment() {
    }

    /**
     * The arguments read in onViewCreated: the selected year, month (0-based) and day.
     */
    @NonNull
    public static Bundle constructArgs(int year, int month, int day) {
        // A capacity of 5 covers these three keys plus the two that setRange may add.
        final Bundle args = new Bundle(5);
        args.putInt(EXTRA_YEAR, year);
        args.putInt(EXTRA_MONTH, month);
        args.putInt(EXTRA_DAY, day);
        return args;
    }

    /**
     * The range is applied only when both bounds are set; Long.MIN_VALUE counts as unset.
     */
    public static void setRange(@NonNull Bundle args, long min, long max) {
        args.putLong(EXTRA_MIN_DATE, min);
        args.putLong(EXTRA_MAX_DATE, max);
    }

    @NonNull
    public static DatePickerDialogFragment getInstance(@NonNull Bundle args) {
        final DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener of an OnDateSetListenerProvider host for this dialog's request code; null when
     * the host is a ListenerProvider (told through getListener) or gives none.
     */
    @Nullable
    public final DatePickerDialog.OnDateSetListener getOnDateSetListener() {
        // When the host offers no provider, this returns null without asking for a listener.
        final OnDateSetListenerProvider provider =
                CallbackUtils.getSafeCallback(this, OnDateSetListenerProvider.class);
        return provider == null ? null
                : provider.getOnDateSetListener(FragmentUtils.getTargetRequestCode(this));
    }

    @Override
    public final int getTheme() {
        return 2132083460;
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host of the other contract (OnDateSetListenerProvider) is accepted too.
        if (CallbackUtils.getSafeCallback(this, OnDateSetListenerProvider.class) == null) {
            CommonUtils.requireCallbackHost(this, ListenerProvider.class);
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        // Set style.
        setStyle(STYLE_NO_TITLE, 2132083460);

        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // Tapping outside the dialog cancels it.
        d.setCanceledOnTouchOutside(true);
        return d;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The three views are looked up here and configured in onViewCreated, which requires all
        // three IDs in this layout.
        View v = inflater.inflate(2131624116, container, false);
        datePicker = v.findViewById(R.id.date_picker);
        cancelButton = v.findViewById(R.id.cancel);
        confirmButton = v.findViewById(R.id.confirm);
        return v;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Framework Cancel/OK strings give labels that follow the system locale.
        cancelButton.setText(android.R.string.cancel);
        confirmButton.setText(android.R.string.ok);
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        // The arguments are dereferenced without a check, so the fragment must have arguments set,
        // as getInstance does.
        Bundle arguments = getArguments();

        // Init
        Calendar c = Calendar.getInstance();

        int year = arguments.getInt(EXTRA_YEAR, Integer.MIN_VALUE);
        if (year != Integer.MIN_VALUE) {
            c.set(Calendar.YEAR, year);
        }

        int month = arguments.getInt(EXTRA_MONTH, Integer.MIN_VALUE);
        if (month != Integer.MIN_VALUE) {
            c.set(Calendar.MONTH, month);
        }

        int day = arguments.getInt(EXTRA_DAY, Integer.MIN_VALUE);
        if (day != Integer.MIN_VALUE) {
            c.set(Calendar.DAY_OF_YEAR, day);
        }

        // The raw argument values are passed, so an absent one reaches the picker as
        // Integer.MIN_VALUE.
        datePicker.setSelectedDate(year, month, day);
        long minDate = arguments.getLong(EXTRA_MIN_DATE, Long.MIN_VALUE);
        long maxDate = arguments.getLong(EXTRA_MAX_DATE, Long.MIN_VALUE);
        // Both bounds must be present; one alone is ignored. Example: setRange(args, t,
        // Long.MIN_VALUE) applies no range.
        if (minDate != Long.MIN_VALUE && maxDate != Long.MIN_VALUE) {
            WheelDatePicker picker = datePicker;
            // When setDateRange returns false, the current selection is left as it is.
            if (picker.setDateRange(minDate, maxDate)) {
                // Reapply the picker's own selection within the new range
                picker.setSelectedDate(picker.selectedYear, picker.selectedMonth, picker.selectedDay);
            }
        }
        // Runs after the selection and any range are set, so it sees their final values.
        datePicker.updateAdapters();
    }

}
