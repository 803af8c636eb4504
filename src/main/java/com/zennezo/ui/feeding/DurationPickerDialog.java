/*
 * Dialog with two numeric fields for entering a duration: hours and minutes in mode 1, or minutes
 * and seconds in any other mode. The mode and the duration come from the MODE and DURATION
 * arguments. onViewCreated splits the given milliseconds into the two fields, limits what each
 * field accepts with input filters, and wires both buttons to one click listener. parseDuration
 * reads a field back as a number.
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

import androidx.appcompat.app.AppCompatDialogFragment;

import app.forms.CharClassFilter;
import app.forms.NumberRangeFilter;
import app.forms.SwitchComparator;
import app.feed.ui.MultiActionClickListener;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;

import java.util.Locale;

public class DurationPickerDialog extends AppCompatDialogFragment {
    public static final String MODE_ARG = DurationPickerDialog.class.getName() +
            ".MODE";
    public static final String DURATION_ARG = DurationPickerDialog.class.getName() +
            ".DURATION_MILLISECONDS";
    
    public int mMode;
    public final MultiActionClickListener clickListener = new MultiActionClickListener(this, 6);
    public EditText hoursInput;
    public EditText minutesInput;
    public TextView hoursLabel;
    public TextView minutesLabel;
    public TextView cancelButton;
    public TextView okButton;

    /**
     * Gives 0 for empty text, for anything but digits such as a minus sign, and for a number too
     * large for a long.
     */
    public static long parseDuration(TextView view) {
        String s = view.getText().toString().trim();
        long ret = 0;
        if (!TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s)) {
            try {
                ret = Long.parseLong(s);
            } catch (NumberFormatException ignore) {}
        }
        return ret;
    }
    
    @Override
    public final int getTheme() {
        return R.style.AppTheme_Dialog_Duration;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Checks at attach time that a host supplies DurationListenerProvider.
        CommonUtils.requireCallbackHost(this, DurationListenerProvider.class);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The style is set here, before the dialog is created in onCreateDialog.
        setStyle(STYLE_NO_TITLE, getTheme());
        super.onCreate(savedInstanceState);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.setCanceledOnTouchOutside(true);
        return d;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.duration_picker, container, false);
        hoursInput = ret.findViewById(R.id.hours_edit);
        hoursLabel = ret.findViewById(R.id.hours_label);
        minutesInput = ret.findViewById(R.id.minutes_edit);
        minutesLabel = ret.findViewById(R.id.minutes_label);
        
        cancelButton = ret.findViewById(2131428566);
        okButton = ret.findViewById(2131429165);
        
        return ret;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        long duration = 0;
        Bundle args = getArguments();
        if (args != null) {
            mMode = args.getInt(MODE_ARG, 0);
            duration = args.getLong(DURATION_ARG);
        } else {
            mMode = 0;
        }
        // Mode 1 splits into hours and leftover minutes: 11,100,000 ms is 185 minutes, giving 3
        // and 5. Other modes keep total minutes and leftover seconds: 125,000 ms gives 2 and 5.
        long seconds = duration/1000;
        long minutes = seconds/60;
        long units[];
        if (mMode == 1) {
            units = new long[]{minutes/60, minutes % 60};
        } else {
            units = new long[]{minutes, seconds % 60};
        }
        // The first field takes 0 to 99, widened to the given value when that is larger. For
        // example, 120 minutes allows 0 to 120 and three digits. The prefilled value therefore
        // passes the filters, which also apply to setText.
        long maxValue = Math.max(units[0], 99);

        final InputFilter[] filters = {
                new CharClassFilter(0),
                new NumberRangeFilter(0L, maxValue, NumberRangeFilter.LONG_TYPE,
                        new SwitchComparator(26)),
                new InputFilter.LengthFilter(String.valueOf(maxValue).length())
        };

        hoursInput.setFilters(filters);
        // The second field always takes 0 to 59 and two digits, whether it holds minutes or
        // seconds.
        minutesInput.setFilters(new InputFilter[]{
                new CharClassFilter(0),
                new NumberRangeFilter(0, 59, NumberRangeFilter.INT_TYPE,
                        new SwitchComparator(0)),
                new InputFilter.LengthFilter(String.valueOf(59).length())
        });
        int hoursLabelResId = R.string.min;
        int minutesLabelResId = R.string.sec;
        if (mMode == 1) {
            hoursLabelResId = R.string.hr;
            minutesLabelResId = R.string.min;
        }
        hoursLabel.setText(hoursLabelResId);
        minutesLabel.setText(minutesLabelResId);

        cancelButton.setText(android.R.string.cancel);
        okButton.setText(android.R.string.ok);
        cancelButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);

        // After a restore the fields keep the text the user typed; a zero duration leaves both
        // fields empty.
        if (savedInstanceState == null) {
            if (duration > 0) {
                // Pads single digits, so 5 shows as 05.
                hoursInput.setText(String.format(Locale.US, "%02d", units[0]));
                minutesInput.setText(String.format(Locale.US, "%02d", units[1]));
            }
        }
    }

}
