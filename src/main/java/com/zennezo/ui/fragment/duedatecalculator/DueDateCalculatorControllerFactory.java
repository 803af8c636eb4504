/*
 * Maps each Method to its controller: every call builds a new controller bound to the given
 * fragment, one class per method, and any other value ends in IllegalArgumentException.
 */
package com.zennezo.ui.fragment.duedatecalculator;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class DueDateCalculatorControllerFactory {

    public static @NonNull DueDateCalculatorController getInstance(@NonNull Fragment fragment,
                                                              @NonNull Method method) {
        switch (method) {
            case LAST_PERIOD:
                return new ControllerLastPeriod(fragment);
            case CONCEPTION_DATE:
                return new ControllerConceptionDate(fragment);
            case IVF:
                return new ControllerIVF(fragment);
            case ULTRASOUND:
                return new ControllerUltrasound(fragment);
            default:
                // Reached only if Method gains a constant that has no case here.
                throw new IllegalArgumentException("Unknown method: " + method);
        }
    }

}
