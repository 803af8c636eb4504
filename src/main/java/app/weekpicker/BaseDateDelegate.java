/*
 * Shared base for the date-based sections of the due date calculator. It holds the fragment, its
 * context, an inflater, the listener and a date formatter, and it keeps the selected Calendar. The
 * date arrives either from a restored Bundle, as milliseconds under DATE_KEY, or from a date
 * picker through onDateSet. Both paths end in the subclass's onDateChanged.
 */
package app.weekpicker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;

import com.zennezo.ui.fragment.DateSetListener;
import com.zennezo.ui.fragment.DueDateCalculationListener;
import com.zennezo.ui.fragment.DueDateCalculatorFragment;
import com.zennezo.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.tracking4.TrackedScreen;

/**
 * Base class that helps create UI and date picker.
 */
public abstract class BaseDateDelegate implements SectionDelegate, DateSetListener {
    /**
     * Evaluates to "SectionDelegate.DATE", the simple interface name followed by the suffix.
     */
    public static final String DATE_KEY = SectionDelegate.class.getSimpleName().concat(".DATE");

    public final DueDateCalculatorFragment fragment;
    public final Context context;
    public final LayoutInflater inflater;
    public final DueDateCalculationListener callbacks;
    public final SimpleDateFormat dateFormat;

    public Calendar selectedDate;
    public boolean initialized;

    public BaseDateDelegate(DueDateCalculatorFragment fragment, DueDateCalculationListener callbacks) {
        this.fragment = fragment;
        // requireContext throws if the fragment is not attached, so a delegate must be created for
        // an attached fragment.
        this.context = fragment.requireContext();
        this.inflater = LayoutInflater.from(this.context);
        this.callbacks = callbacks;
        TrackedScreen trackedScreen = CommonUtils.requireCallbackHost(fragment, TrackedScreen.class);
        // Abbreviated month, two-digit day and four-digit year, with month names taken from the
        // device's default locale.
        dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            long valueInMillis = savedInstanceState.getLong(DATE_KEY, -1L);
            // A value of -1 means nothing was saved, and the delegate keeps no date.
            if (valueInMillis != -1L) {
                selectedDate = Calendar.getInstance();
                selectedDate.setTimeInMillis(valueInMillis);
                onDateChanged(selectedDate);
            }
        }
    }

    public abstract void onDateChanged(Calendar newDate);

    @Override
    public final void onDateSet(DialogFragment dialog, int year, int month, int day) {
        // The first pick starts from the current time, so the Calendar keeps the current time of
        // day; later picks reuse the same object.
        if (selectedDate == null) {
            selectedDate = Calendar.getInstance();
        }
        selectedDate.set(Calendar.YEAR, year);
        // Calendar.MONTH is zero-based, so month must be 0 for January.
        selectedDate.set(Calendar.MONTH, month);
        selectedDate.set(Calendar.DAY_OF_MONTH, day);
        onDateChanged(selectedDate);
    }
}
