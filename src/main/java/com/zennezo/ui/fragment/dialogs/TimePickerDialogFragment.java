/*
 * Wraps the platform TimePickerDialog in a DialogFragment and passes the chosen time to a listener
 * supplied by the host. Callers fill the arguments with prepareArgs before showing it.
 * onCreateDialog reads the hour, minute and 24-hour mode from them, and onTimeSet looks up the
 * listener through OnTimeSetListenerProvider using the target request code.
 */
package com.zennezo.ui.fragment.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface OnTimeSetListenerProvider {
        OnTimeSetListener getOnTimeSetListener(int requestId);
    }

    public interface OnTimeSetListener {

        /**
         * Receives this fragment, the picker view, and the chosen hour of day and minute.
         */
        void onDateSet(
                TimePickerDialogFragment dialog,
                TimePicker view,
                int hourOfDay,
                int minute);
    }

    public static final String TAG = FragmentUtils.getTag(TimePickerDialogFragment.class);

    /**
     * The keys are prefixed with TAG, so they do not clash with other entries in a shared
     * arguments Bundle.
     */
    public static final String KEY_HOUR_OF_DAY = TAG.concat(".HOUR_OF_DAY");
    public static final String KEY_MINUTE = TAG.concat(".MINUTE");
    public static final String KEY_IS_24_HOUR = TAG.concat(".IS_24");

    /**
     * Writes into a Bundle the caller supplies, so the caller must then set that Bundle as this
     * fragment's arguments.
     */
    public static void prepareArgs(@NonNull Bundle args, int hourOfDay, int minute, boolean is24HourView) {
        args.putInt(KEY_HOUR_OF_DAY, hourOfDay);
        args.putInt(KEY_MINUTE, minute);
        args.putBoolean(KEY_IS_24_HOUR, is24HourView);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The result is discarded. The listener is fetched again when a time is set.
        CallbackUtils.getCallback(this, OnTimeSetListenerProvider.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set. Keys missing from them read as 0 and false, which opens the
        // picker at 0:00 in 12-hour view.
        final Bundle args = getArguments();
        return new TimePickerDialog(getActivity(), R.style.DatePickerTheme, this, args.getInt(KEY_HOUR_OF_DAY),
                args.getInt(KEY_MINUTE), args.getBoolean(KEY_IS_24_HOUR));
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        OnTimeSetListener listener = getTimeSetListener();
        // A null listener drops the chosen time without any other effect.
        if (listener != null) {
            listener.onDateSet(this, timePicker, hourOfDay, minute);
        }
    }

    @Nullable
    public final OnTimeSetListener getTimeSetListener() {
        // Looked up on every call, keyed by this fragment's target request code.
        return CallbackUtils
                .getCallback(this, OnTimeSetListenerProvider.class)
                .getOnTimeSetListener(FragmentUtils.getTargetRequestCode(this));
    }
}
