/*
 * Lets the user pick one of four methods from a radio group. The current method arrives as a
 * string under METHOD_KEY and selects the matching button. Picking another button sends the new
 * method back as a string under METHOD_KEY through onResultReceived with type 24, then closes the
 * dialog. Tapping the button that is already selected closes the dialog without sending a result.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zennezo.R;

import app.error.MappingUtils;
import common.HashUtils;
import helpers.IntValueHelper;

public class RadioMethodDialogFragment extends DialogBase implements RadioGroup.OnCheckedChangeListener {
    public static final String METHOD_KEY = RadioMethodDialogFragment.class.getName() + ".METHOD";

    public int selectedMethod;

    @Override
    public final int getType() {
        return 24;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_getting_pregnant_method;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        int method;
        // Maps calendar, ovulation test, saliva and method_sperm_hsg to 1 through 4, in the same
        // button order used in onViewCreated; any other id throws.
        if (i == R.id.method_calendar) {
            method = 1;
        } else if (i == R.id.method_ovulation_test) {
            method = 2;
        } else if (i == R.id.method_saliva) {
            method = 3;
        } else if (i == R.id.method_sperm_hsg) {
            method = 4;
        } else {
            throw new IllegalStateException(MappingUtils.concatIntAndString(i, "Unknown button id: "));
        }
        Bundle result = new Bundle(1);
        result.putString(METHOD_KEY, HashUtils.name(method));
        listener.onResultReceived(getType(), result);
        dismiss();
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.method_calendar
                || id == R.id.method_ovulation_test
                || id == R.id.method_saliva
                || id == R.id.method_sperm_hsg) {
            // For a radio button the checked-change event runs before this click handler, so a new
            // choice has already been reported. Re-tapping the checked button fires no change
            // event and only closes the dialog.
            if (((RadioButton) v).isChecked()) {
                this.dismiss();
            }
        } else {
            // Clicks on views other than the four method buttons go to DialogBase.
            super.onClick(v);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.selectedMethod = HashUtils.valueOf(this.getArguments().getString(METHOD_KEY));
        RadioGroup radioGroup = view.findViewById(R.id.radio_group_methods);
        int selectedMethod = this.selectedMethod;
        int buttonId;
        switch (IntValueHelper.ordinal(selectedMethod)) {
            case 0: {
                buttonId = R.id.method_calendar;
                break;
            }
            case 1: {
                buttonId = R.id.method_ovulation_test;
                break;
            }
            case 2: {
                buttonId = R.id.method_saliva;
                break;
            }
            case 3: {
                buttonId = R.id.method_sperm_hsg;
                break;
            }
            default: {
                throw new IllegalStateException("Unknown method: " + HashUtils.describe(selectedMethod));
            }
        }
        // The initial check is made before the listener is attached, so restoring the selection
        // neither sends a result nor dismisses the dialog.
        radioGroup.check(buttonId);
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.findViewById(R.id.method_calendar).setOnClickListener(this);
        radioGroup.findViewById(R.id.method_ovulation_test).setOnClickListener(this);
        radioGroup.findViewById(R.id.method_saliva).setOnClickListener(this);
        radioGroup.findViewById(R.id.method_sperm_hsg).setOnClickListener(this);
    }
}
