/*
 * Shows a two-field duration picker whose fields mean minutes and seconds, or hours and minutes,
 * depending on the mode argument. Callers store the mode and initial milliseconds with
 * prepareArgs. onViewCreated reads them back, splits the duration with splitDuration to set input
 * limits and prefill the fields, and records the mode in mMode. On OK, the click listener parses
 * both fields with parseValue and joins them into milliseconds with toMillis. It passes the result
 * to the listener that resolveListener gets from the provider for this fragment's target request
 * code.
 */
package com.zennezo.ui.feeding;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.comscore.R;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.validation.DigitsOnlyFilter;
import com.zennezo.utils.validation.RangeFilter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Dialog that allows users to select a duration, containing pickers for minutes and seconds, OR
 * hours and minutes.
 */
public class DurationPickerDialogFragment extends AppCompatDialogFragment {
    /**
     * Also prefixes the argument keys below, so the keys belong to this class.
     */
    public static final String TAG = FragmentUtils.getTag(DurationPickerDialogFragment.class);

    public static final String ARG_MODE = TAG.concat(".MODE");
    public static final String ARG_DURATION_MILLISECONDS = TAG.concat(".DURATION_MILLISECONDS");

    public static final int MODE_MINUTES_SECONDS = 0;
    public static final int MODE_HOURS_MINUTES = 1;

    /**
     * Source-retained, so only lint checks the values. At run time any int other than
     * MODE_HOURS_MINUTES is treated as minutes and seconds.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {MODE_MINUTES_SECONDS, MODE_HOURS_MINUTES})
    public @interface Mode {
    }

    public interface OnDurationSetListener {
        /**
         * @param duration selected duration, in milliseconds
         */
        void onDurationSet(@NonNull DurationPickerDialogFragment dialog, long duration);
    }

    // Supplies the listener for a given request code
    public interface OnDurationSetListenerProvider {
        /**
         * May return null, in which case OK just closes the dialog.
         */
        @Nullable
        OnDurationSetListener getOnDurationSetListener(int requestCode);
    }

    /**
     * The same instance is set on both buttons in onViewCreated and tells them apart by view id.
     */
    public final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.left) {
                dismiss();
            } else if (id == R.id.right) {
                // Dismissal comes first, so the dialog closes even when no listener is found. The
                // fields are then read from the views bound in onCreateView.
                dismiss();
                OnDurationSetListener listener = resolveListener();
                if (listener != null) {
                    long major = parseValue(mMajorField);
                    long minor = parseValue(mMinorField);
                    // Uses the mode recorded in onViewCreated, e.g. hours-minutes 1 and 30 give
                    // 5,400,000 ms.
                    long duration = toMillis(mMode, major, minor);
                    listener.onDurationSet(DurationPickerDialogFragment.this, duration);
                }
            }
        }
    };

    public EditText mMajorField;
    public TextView mMajorLabel;
    public EditText mMinorField;
    public TextView mMinorLabel;
    public TextView mLeftButton;
    public TextView mRightButton;

    /**
     * Set in onViewCreated and stays 0 (minutes and seconds) before that.
     */
    public int mMode;

    /**
     * A blank or non-digit field counts as 0. The empty check comes first because
     * TextUtils.isDigitsOnly returns true for an empty string. A digit string too long for a long,
     * such as twenty nines, throws NumberFormatException and also yields 0.
     */
    public static long parseValue(@NonNull TextView value) {
        final String text = value.getText().toString().trim();
        if (TextUtils.isEmpty(text) || !TextUtils.isDigitsOnly(text)) {
            return 0;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns {major, minor} truncated to whole units. Hours-minutes drops seconds: 5,430,000 ms
     * is 90 minutes, giving {1, 30}. Minutes-seconds does not fold minutes into hours: 3,905,000
     * ms is 3905 s, giving {65, 5}.
     */
    @NonNull
    public static long[] splitDuration(@Mode int mode, long durationInMillis) {
        if (mode == MODE_HOURS_MINUTES) {
            long minutes = durationInMillis / 1000 / 60;
            long major = minutes / 60;
            long minor = minutes % 60;
            return new long[]{major, minor};
        } else {
            long minutes = durationInMillis / 1000 / 60;
            long seconds = durationInMillis / 1000 % 60;
            return new long[]{minutes, seconds};
        }
    }

    /**
     * Fills a caller-supplied Bundle with the two keys onViewCreated reads. It does not attach the
     * bundle to a fragment.
     */
    public static void prepareArgs(@NonNull Bundle bundle, @Mode int mode, long durationInMillis) {
        bundle.putInt(ARG_MODE, mode);
        bundle.putLong(ARG_DURATION_MILLISECONDS, durationInMillis);
    }

    /**
     * Reverses splitDuration, apart from the seconds that hours-minutes mode drops; e.g.
     * minutes-seconds 65 and 5 give 3,900,000 + 5,000 = 3,905,000 ms.
     */
    public static long toMillis(@Mode int mode, long major, long minor) {
        if (mode == MODE_HOURS_MINUTES) {
            return TimeUnit.HOURS.toMillis(major)
                    + TimeUnit.MINUTES.toMillis(minor);
        } else {
            return TimeUnit.MINUTES.toMillis(major)
                    + TimeUnit.SECONDS.toMillis(minor);
        }
    }

    /**
     * Return the {@link DurationPickerDialogFragment.OnDurationSetListener} provided
     * by the {@link OnDurationSetListenerProvider}.
     */
    @Nullable
    public final OnDurationSetListener resolveListener() {
        // Asks the provider for the listener under this fragment's target request code, so one
        // provider can serve several pickers told apart by request code.
        return CallbackUtils
                .getCallback(this, OnDurationSetListenerProvider.class)
                .getOnDurationSetListener(FragmentUtils.getTargetRequestCode(this));
    }

    @StyleRes
    @Override
    public int getTheme() {
        return com.qualalia.view.R.style.RoundedCornersDialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Looks the provider up when attached, but the result is not kept; resolveListener looks
        // it up again on each OK click.
        CallbackUtils.getCallback(this, OnDurationSetListenerProvider.class);
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle runs before super.onCreate, so the no-title style and theme are in place when
        // onCreateDialog builds the dialog.
        setStyle(STYLE_NO_TITLE, getTheme());
        super.onCreate(savedInstanceState);
    }

    @CallSuper
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog p = super.onCreateDialog(savedInstanceState);
        // An outside touch closes the dialog like cancel, without calling any listener.
        p.setCanceledOnTouchOutside(true);
        return p;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.qualalia.view.R.layout.dialogfragment_duration_picker, container, false);
        mMajorField = rootView.findViewById(com.qualalia.view.R.id.major_field);
        mMajorLabel = rootView.findViewById(com.qualalia.view.R.id.major_label);
        mMinorField = rootView.findViewById(com.qualalia.view.R.id.minor_field);
        mMinorLabel = rootView.findViewById(com.qualalia.view.R.id.minor_label);
        mLeftButton = rootView.findViewById(R.id.left);
        mRightButton = rootView.findViewById(R.id.right);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments fall back to minutes-seconds and a zero duration.
        long durationInMillis = 0;
        int mode = MODE_MINUTES_SECONDS;
        Bundle args = getArguments();
        if (args != null) {
            mode = args.getInt(ARG_MODE, MODE_MINUTES_SECONDS);
            durationInMillis = args.getLong(ARG_DURATION_MILLISECONDS);
        }
        mMode = mode;
        final long[] duration = splitDuration(mode, durationInMillis);

        // The major limit is 99, or the initial major value if that is larger, so a prefill such
        // as 150 minutes still fits. The length filter allows as many digits as the limit has: 2
        // for 99, 3 for 150.
        final long max = Math.max(duration[0], 99);
        final InputFilter[] filters = {
                new DigitsOnlyFilter(),
                RangeFilter.getInstance(0, max),
                new InputFilter.LengthFilter(String.valueOf(max).length())
        };
        mMajorField.setFilters(filters);
        // Minor values are capped at 59 and two digits in both modes.
        final InputFilter[] filtersMinor = {
                new DigitsOnlyFilter(),
                RangeFilter.getInstance(0, 59),
                new InputFilter.LengthFilter(String.valueOf(59).length())
        };
        mMinorField.setFilters(filtersMinor);

        // Labels
        int majorLabelRes = com.qualalia.view.R.string.feeding_duration_picker_minutes;
        int minorLabelRes;
        // Major defaults to minutes and becomes hours only in hours-minutes mode. Minor is minutes
        // there and seconds otherwise.
        if (mode == MODE_HOURS_MINUTES) {
            majorLabelRes = com.qualalia.view.R.string.feeding_duration_picker_hours;
            minorLabelRes = com.qualalia.view.R.string.feeding_duration_picker_minutes;
        } else {
            minorLabelRes = com.qualalia.view.R.string.feeding_duration_picker_seconds;
        }
        mMajorLabel.setText(majorLabelRes);
        mMinorLabel.setText(minorLabelRes);

        // Buttons
        mLeftButton.setText(android.R.string.cancel);
        mRightButton.setText(android.R.string.ok);
        mLeftButton.setOnClickListener(mClickListener);
        mRightButton.setOnClickListener(mClickListener);

        // Prefill fields with the initial duration
        if (savedInstanceState == null && durationInMillis > 0) {
            // Runs only on first creation, so text restored after recreation is kept. A zero
            // duration leaves both fields empty. %02d pads to two digits, e.g. 5 becomes "05", and
            // Locale.US keeps the digits ASCII.
            mMajorField.setText(String.format(Locale.US, "%02d", duration[0]));
            mMinorField.setText(String.format(Locale.US, "%02d", duration[1]));
        }
    }
}
