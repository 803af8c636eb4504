/*
 * Lists the due date calculation methods, each pairing a string resource for its displayed label
 * with a fixed tag used for tracking.
 */
package com.zennezo.ui.fragment.duedatecalculator;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.qualalia.view.R;

public enum Method {
    LAST_PERIOD(R.string.calculator_method_dialog_lp_label, "Last_Period"),
    CONCEPTION_DATE(R.string.calculator_method_dialog_cd_label, "Conception_Date"),
    IVF(R.string.calculator_method_dialog_ivf_label, "IVF"),
    ULTRASOUND(R.string.calculator_method_dialog_ultrasound_label, "Ultrasound");

    /**
     * Resource id that the controller's getMethodName turns into text through a Context.
     */
    public final @StringRes int methodNameRes;
    /**
     * A fixed literal, so unlike the label it does not change with the user's language.
     */
    public final @NonNull String typeTracking;

    Method(@StringRes int methodNameRes, @NonNull String typeTracking) {
        this.methodNameRes = methodNameRes;
        this.typeTracking = typeTracking;
    }

    public @StringRes int getMethodName() {
        return methodNameRes;
    }

    public @NonNull String getTypeTracking() {
        return typeTracking;
    }
}
