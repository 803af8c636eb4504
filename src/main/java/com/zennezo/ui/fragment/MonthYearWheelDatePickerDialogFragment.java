/*
 * Shows a dialog with a wheel date picker preset from year, month and day arguments and optionally
 * limited to a min/max range. Callers build the arguments with constructArgs, may add bounds with
 * setRange, then create the dialog through getInstance. OK dismisses the dialog and reports the
 * picked date to a listener obtained from an OnDateSetListenerProvider, keyed by the fragment's
 * target request code. Cancel or a tap outside only dismisses it. The view fields are assigned in
 * onCreateView and used by onViewCreated and the click listener.
 */
package com.zennezo.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.comscore.R;
import com.zennezo.ui.view.WheelDatePicker;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.FragmentUtils;

import java.util.Calendar;

public class MonthYearWheelDatePickerDialogFragment extends AppCompatDialogFragment {

    /**
     * monthOfYear is zero-based because it comes from Calendar.MONTH, and dayOfMonth from
     * Calendar.DATE.
     */
    public interface OnDateSetListener {
        void onDateSet(@NonNull WheelDatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Lets one host hand out different listeners for different request codes; null means no one is
     * told the date.
     */
    public interface OnDateSetListenerProvider {
        @Nullable
        OnDateSetListener getOnWheelDateSetListener(int requestCode);
    }

    public static final String TAG = FragmentUtils.getTag(MonthYearWheelDatePickerDialogFragment.class);
    /**
     * Keys are prefixed with TAG to keep them apart from other entries in a shared Bundle.
     */
    public static final String EXTRA_YEAR = TAG + ".EXTRA_YEAR";
    public static final String EXTRA_MONTH = TAG + ".EXTRA_MONTH";
    public static final String EXTRA_DAY = TAG + ".EXTRA_DAY";
    public static final String EXTRA_MIN_DATE = TAG + ".EXTRA_MIN_DATE";
    public static final String EXTRA_MAX_DATE = TAG + ".EXTRA_MAX_DATE";

    public TextView leftButton;
    public TextView rightButton;
    public WheelDatePicker wheelDatePicker;

    @NonNull
    public static Bundle constructArgs(int year, int month, int day) {
        // Capacity 5 leaves room for the two range entries setRange may add.
        final Bundle args = new Bundle(5);
        args.putInt(EXTRA_YEAR, year);
        args.putInt(EXTRA_MONTH, month);
        args.putInt(EXTRA_DAY, day);
        return args;
    }

    public static MonthYearWheelDatePickerDialogFragment getInstance(@NonNull Bundle args) {
        final MonthYearWheelDatePickerDialogFragment fragment = new MonthYearWheelDatePickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both bounds must be present for the range to apply; Long.MIN_VALUE marks a missing bound, so
     * that value cannot be used as a real bound.
     */
    public static void setRange(@NonNull Bundle args, long min, long max) {
        args.putLong(EXTRA_MIN_DATE, min);
        args.putLong(EXTRA_MAX_DATE, max);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        CallbackUtils.getCallback(this, OnDateSetListenerProvider.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The style is set before the dialog is built; getTheme supplies RoundedCornersDialog.
        setStyle(STYLE_NO_TITLE, getTheme());
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AppCompatDialog dialog = (AppCompatDialog) super.onCreateDialog(savedInstanceState);
        // A tap outside cancels like the left button, without calling any listener.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.qualalia.view.R.layout.dialogfragment_wheelpicker_dialog, container, false);
        wheelDatePicker = view.findViewById(com.qualalia.view.R.id.wheel_date_picker);
        leftButton = view.findViewById(R.id.left);
        rightButton = view.findViewById(R.id.right);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftButton.setText(android.R.string.cancel);
        rightButton.setText(android.R.string.ok);

        leftButton.setOnClickListener(buttonClickListener);
        rightButton.setOnClickListener(buttonClickListener);

        final Bundle args = getArguments();
        final Calendar cal = Calendar.getInstance();
        // Integer.MIN_VALUE marks a missing date field; the raw values, marker included, are
        // passed on to setSelectedDate.
        int year = args.getInt(EXTRA_YEAR, Integer.MIN_VALUE);
        if (year != Integer.MIN_VALUE) {
            cal.set(Calendar.YEAR, year);
        }

        int month = args.getInt(EXTRA_MONTH, Integer.MIN_VALUE);
        if (month != Integer.MIN_VALUE) {
            cal.set(Calendar.MONTH, month);
        }

        int day = args.getInt(EXTRA_DAY, Integer.MIN_VALUE);
        if (day != Integer.MIN_VALUE) {
            cal.set(Calendar.DAY_OF_YEAR, day);
        }

        wheelDatePicker.setSelectedDate(year, month, day);
        long min = args.getLong(EXTRA_MIN_DATE, Long.MIN_VALUE);
        long max = args.getLong(EXTRA_MAX_DATE, Long.MIN_VALUE);

        if (min != Long.MIN_VALUE &&  max != Long.MIN_VALUE) {
            // A new range clears the selection's indexes; the selection is placed again inside it.
            if (wheelDatePicker.setDateRange(min, max)) wheelDatePicker.setSelectedDate(wheelDatePicker.selectedYear, wheelDatePicker.selectedMonth, wheelDatePicker.selectedDay);
        }
        wheelDatePicker.updateAdapters();
    }

    @Nullable
    public final OnDateSetListener getOnDateSetListener() {
        // The provider is looked up on each call, so the listener reflects the current host, and
        // the target request code selects among several pickers.
        OnDateSetListenerProvider provider = CallbackUtils.getCallback(this, OnDateSetListenerProvider.class);
        int requestCode = FragmentUtils.getTargetRequestCode(this);
        return provider.getOnWheelDateSetListener(requestCode);
    }

    @Override
    public int getTheme() {
        return com.qualalia.view.R.style.RoundedCornersDialog;
    }

    public final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.left) {
                dismiss();
            } else if (id == R.id.right) {
                dismiss();
                OnDateSetListener dateSetListener = getOnDateSetListener();
                if (dateSetListener != null) {
                    final Calendar cal = Calendar.getInstance();
                    // The picker's millisecond date is split back into fields; for a date of 15
                    // March 2020 the listener receives 2020, 2 and 15, since Calendar months start
                    // at 0.
                    cal.setTimeInMillis(wheelDatePicker.getDate());
                    dateSetListener.onDateSet(
                            wheelDatePicker,
                            cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH),
                            cal.get(Calendar.DATE));
                }
            }
        }
    };
}
