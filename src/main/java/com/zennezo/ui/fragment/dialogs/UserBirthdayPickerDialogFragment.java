/*
 * A birthday date picker built on DatePickerDialogFragment. createArguments chooses the initial
 * date: either the given time or, when that time is a no-date sentinel, today minus 28 years. It
 * limits the range to between 50 and 16 years before now and stores whether a Clear button is
 * shown. onCreateDialog adds that neutral button, which reports onDateClear with the target
 * request code, and cancelling reports Dialogs.USER_BIRTHDAY to an OnCancelDialogListener. Both
 * listeners are looked up each time they are needed and are skipped when absent.
 */
package com.zennezo.ui.fragment.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.ui.fragment.DatePickerDialogFragment;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

import java.util.Calendar;

public class UserBirthdayPickerDialogFragment extends DatePickerDialogFragment {
    public static final String TAG = FragmentUtils.getTag(UserBirthdayPickerDialogFragment.class);

    public static final String ARG_SHOW_CLEAR_BUTTON = TAG + "SHOW_CLEAR_BUTTON";

    @NonNull
    public static Bundle createArguments(long timeInMs, boolean showClearButton) {
        final Calendar c = Calendar.getInstance();
        // Long.MIN_VALUE and Long.MIN_VALUE + 1 mean that no date is set
        if (timeInMs == Long.MIN_VALUE || timeInMs == Long.MIN_VALUE + 1) {
            // Keeps today's month and day; for example, on 10 March of year Y the picker opens on
            // 10 March of Y minus 28.
            c.add(Calendar.YEAR, -28);
        } else {
            c.setTimeInMillis(timeInMs);
        }
        // Calendar.MONTH is zero-based and is passed through unchanged.
        Bundle args = constructArgs(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        // Max date.
        final Calendar maxCalendar = Calendar.getInstance();
        // The latest selectable birthday is exactly 16 years before the moment the arguments are
        // built, and the earliest is 50 years before it.
        maxCalendar.add(Calendar.YEAR, -16);
        final long maxDate = maxCalendar.getTimeInMillis();

        // Min date.
        final Calendar minCalendar = Calendar.getInstance();
        minCalendar.add(Calendar.YEAR, -50);
        final long minDate = minCalendar.getTimeInMillis();

        // Both bounds are handed to setRange together with the date arguments.
        setRange(args, minDate, maxDate);
        args.putBoolean(ARG_SHOW_CLEAR_BUTTON, showClearButton);
        return args;
    }

    /**
     * Use instance instead of calling constructor.
     * <p>
     * @param initialDate - initial date to set (in Milliseconds).
     * <p>
     * @return the instance of {@link UserBirthdayPickerDialogFragment}.
     */
    public static UserBirthdayPickerDialogFragment getInstance(long initialDate) {
        // This overload always shows the Clear button.
        return getInstance(initialDate, true);
    }

    public static UserBirthdayPickerDialogFragment getInstance(long initialDate, boolean showClearButton) {
        UserBirthdayPickerDialogFragment f = new UserBirthdayPickerDialogFragment();
        f.setArguments(createArguments(initialDate, showClearButton));
        return f;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        OnCancelDialogListener l = getCancelListener();
        if (l != null) {
            l.onCancelDialog(Dialogs.USER_BIRTHDAY, FragmentUtils.getTargetRequestCode(this), dialog);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog = (DatePickerDialog)super.onCreateDialog(savedInstanceState);
        // This fragment is set as the cancel listener so that its onCancel override runs and
        // reports the cancel.
        dialog.setOnCancelListener(this);
        Bundle args = getArguments();
        // The flag defaults to true when absent; getArguments is expected to be non-null, as
        // getInstance always sets it.
        if (args.getBoolean(ARG_SHOW_CLEAR_BUTTON, true)) {
            // The neutral button does not pick a date; it routes to dispatchDateSet, which reports
            // a clear.
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getText(R.string.dialog_clear), this::dispatchDateSet);
        }
        return dialog;
    }

    /**
     * Called by the Clear button; it ignores dialog and which and reports onDateClear with the
     * target request code.
     */
    private void dispatchDateSet(DialogInterface dialog, int which) {
        DateClearListener l = getClearListener();
        if (l != null) {
            l.onDateClear(FragmentUtils.getTargetRequestCode(this));
        }
    }

    /**
     * Controller's callback, if date must be cleared.
     */
    public interface DateClearListener {
        /**
         * Called, if date must be cleared.
         *
         * @param requestCode - request code.
         */
        void onDateClear(int requestCode);
    }

    /**
     * getSafeCallback can yield null, which is why onCancel and dispatchDateSet check the result.
     */
    public final OnCancelDialogListener getCancelListener() {
        return CallbackUtils.getSafeCallback(this, OnCancelDialogListener.class);
    }

    public final DateClearListener getClearListener() {
        return CallbackUtils.getSafeCallback(this, DateClearListener.class);
    }
}
