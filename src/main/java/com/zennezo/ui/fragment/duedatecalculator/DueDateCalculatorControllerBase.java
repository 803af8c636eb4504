/*
 * Base for the due date calculator controllers. It holds the fragment's context, its inflater, a
 * date formatter, the callback and tracking objects looked up from the fragment, and the one
 * selected date. A date arrives from a DatePickerDialog through onDateSet or from saved state
 * through restoreState, or is cleared by resetDate; each path stores the Calendar and then passes
 * it to the subclass hook onDate. saveState and restoreState carry the date as epoch milliseconds
 * under DATE_KEY.
 */
package com.zennezo.ui.fragment.duedatecalculator;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zennezo.tracking.TrackingProvider;
import com.zennezo.ui.fragment.NativeDueDateCalculatorFragment;
import com.zennezo.utils.CallbackUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class DueDateCalculatorControllerBase implements DueDateCalculatorController,
        DatePickerDialog.OnDateSetListener {

    /**
     * Built from the interface's simple name, so DATE_KEY reads "DueDateCalculatorController.DATE"
     * for every subclass.
     */
    public static final String TAG = DueDateCalculatorController.class.getSimpleName();
    public static final String DATE_KEY = TAG + ".DATE";

    public final @NonNull Fragment mFragment;
    public final @NonNull Context mContext;
    public final @NonNull LayoutInflater mInflater;
    public final @NonNull SimpleDateFormat mDateFormat;
    public final @NonNull NativeDueDateCalculatorFragment.Callback callback;
    public final @NonNull TrackingProvider mTrackingProvider;
    @Nullable
    public Calendar calendar;
    public boolean allowPredictPregnancy;

    /**
     * requireContext throws if the fragment is not attached, so a controller can only be built
     * once the fragment has a context.
     */
    public DueDateCalculatorControllerBase(@NonNull Fragment fragment) {
        mFragment = fragment;
        mContext = mFragment.requireContext();
        mInflater = LayoutInflater.from(mContext);
        callback = CallbackUtils.getCallback(fragment, NativeDueDateCalculatorFragment.Callback.class);
        mTrackingProvider = CallbackUtils.getCallback(fragment, TrackingProvider.class);
        // Abbreviated month, two-digit day and four-digit year, in the device's default locale.
        mDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The Calendar is created lazily and then reused, so only year, month and day change;
        // time-of-day fields keep the values from its creation or from the last restore.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.set(Calendar.YEAR, year);
        // DatePicker months are zero-based like Calendar.MONTH, so the value passes through
        // unchanged: March arrives as 2.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        onDate(calendar);
    }

    /**
     * Hands a computed due date to the callback, tagged with this controller's tracking type, e.g.
     * "Last_Period".
     */
    public void onDueDateCalculated(long dueDate) {
        setDueDate(dueDate);
        callback.onDueDateChanged(dueDate, getTypeTracking());
    }

    public final void setDueDate(long dueDate) {
    }

    @Override
    public void initUI(@NonNull ViewGroup methodControllerContainer) {
        // Empties the shared container so views from a previously shown controller do not remain.
        methodControllerContainer.removeAllViews();
    }

    public void resetDate() {
        calendar = null;
        // onDate receives null here, so every onDate implementation must accept a missing date.
        onDate(null);
    }

    @Override
    public void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // -1 marks an absent key, which matches saveState writing nothing while no date is
            // set.
            long date = savedInstanceState.getLong(DATE_KEY, -1L);
            if (date != -1L) {
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date);
                // onDate runs after a restore just as after a pick, so subclasses rebuild their
                // display from the restored date.
                onDate(calendar);
            }
        }
    }

    @Override
    public void saveState(@NonNull Bundle outState) {
        if (calendar != null) {
            outState.putLong(DATE_KEY, calendar.getTimeInMillis());
        }
    }

    @Override
    public void setIsAllowPredictPregnancy(boolean isAllowPregnancyPrediction) {
        this.allowPredictPregnancy = isAllowPregnancyPrediction;
    }

    public boolean isAllowPredictPregnancy() {
        return allowPredictPregnancy;
    }

    @Nullable
    public Calendar getDate() {
        return calendar;
    }

    public abstract void onDate(Calendar calendar);

    @Override
    public @NonNull String getMethodName() {
        // Resolves the string resource of the controller's Method through the context, e.g. the
        // label resource of IVF.
        return mContext.getString(getMethod().getMethodName());
    }

    @Override
    public DatePickerDialog.OnDateSetListener getOnDateSetListener() {
        return this;
    }

    @Override
    public @NonNull String getTypeTracking() {
        return getMethod().getTypeTracking();
    }
}
