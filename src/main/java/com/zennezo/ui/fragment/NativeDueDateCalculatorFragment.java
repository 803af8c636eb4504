/*
 * A due date calculator screen whose input fields depend on the chosen calculation method.
 * applyMethod gets a controller for the method from a factory, lets it build its fields inside the
 * container and shows the method name. Tapping that name opens a method-choice dialog, and its
 * right-button result applies the new method. The method name is saved under METHOD_KEY and
 * restored with Method.valueOf, defaulting to LAST_PERIOD, while the controller saves and restores
 * its own state. The date picker gets its listener through getOnDateSetListener, which delegates
 * to the current controller.
 */
package com.zennezo.ui.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.zennezo.ui.CalculatorActivity;
import com.zennezo.ui.fragment.dialogs.DialogClickListener;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.ui.fragment.dialogs.DueDateCalculationMethodDialogFragment;
import com.zennezo.ui.fragment.duedatecalculator.DueDateCalculatorController;
import com.zennezo.ui.fragment.duedatecalculator.DueDateCalculatorControllerFactory;
import com.zennezo.ui.fragment.duedatecalculator.Method;
import com.qualalia.view.R;

public class NativeDueDateCalculatorFragment
extends BaseFragment
implements View.OnClickListener, DialogClickListener, DatePickerDialogFragment.OnDateSetListenerProvider {
    public static final String FRAGMENT_NAME = NativeDueDateCalculatorFragment.class.getName();

    public static final String METHOD_KEY = FRAGMENT_NAME + ".METHOD";

    public TextView methodView;

    public ViewGroup methodFieldsContainer;

    public DueDateCalculatorController calculatorController;
    public boolean allowPredictPregnancy;

    public interface Callback {
        void onDueDateChanged(long dueDateMillis, @NonNull String source);
    }

    public NativeDueDateCalculatorFragment() {
    }

    /**
     * Needs initUI to have run, because it uses methodView and methodFieldsContainer. Each call
     * replaces the controller with a new one from the factory and lets it rebuild the fields.
     */
    public final void applyMethod(Method method, boolean isAllowPredictPregnancy) {
        calculatorController = DueDateCalculatorControllerFactory.getInstance(this, method);
        calculatorController.setIsAllowPredictPregnancy(isAllowPredictPregnancy);
        calculatorController.initUI(methodFieldsContainer);
        methodView.setText(calculatorController.getMethodName());
    }

    public final void showMethodDialog() {
        FragmentManager fm = getChildFragmentManager();
        // The tag lookup stops repeated taps from stacking a second method dialog.
        if (fm.findFragmentByTag(DueDateCalculationMethodDialogFragment.TAG) == null) {
            DueDateCalculationMethodDialogFragment dialog =
                    DueDateCalculationMethodDialogFragment.getInstance(calculatorController.getMethod());
            dialog.show(fm, DueDateCalculationMethodDialogFragment.TAG);
        }
    }

    //  DialogClickListener
    @Override
    public void onLeftButtonClick(Dialogs source, Bundle data) {
    }

    @Override
    public void onRightButtonClick(Dialogs source, Bundle data) {
        if (source == Dialogs.DUE_DATE_CALCULATION_METHOD) {
            // The dialog puts the chosen method in its result bundle; the current prediction flag
            // is carried over to the new controller.
            applyMethod(DueDateCalculationMethodDialogFragment.getMethod(data), allowPredictPregnancy);
        }
    }

    public final void initUI(View v) {
        methodView = (TextView) v.findViewById(R.id.method);
        methodFieldsContainer = (ViewGroup) v.findViewById(R.id.method_fields_container);

        methodView.setOnClickListener(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_native_calculator, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);

        Bundle args = getArguments();
        if (args != null) {
            // Stays false when there are no arguments, and getBoolean also gives false when the
            // key is missing.
            allowPredictPregnancy = args.getBoolean(CalculatorActivity.EXTRA_IS_ALLOW_PREDICT);
        }
        // After recreation, this relies on onSaveInstanceState having written METHOD_KEY; a fresh
        // start uses LAST_PERIOD.
        Method m = savedInstanceState == null
                ? Method.LAST_PERIOD
                : Method.valueOf(savedInstanceState.getString(METHOD_KEY));
        applyMethod(m, allowPredictPregnancy);

        // Called after applyMethod so the controller's fields exist; savedInstanceState is passed
        // through even when it is null on first creation.
        calculatorController.restoreState(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.method) {
            showMethodDialog();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the enum name so that Method.valueOf in onViewCreated can turn it back into a
        // method.
        outState.putString(METHOD_KEY, calculatorController.getMethod().name());
        calculatorController.saveState(outState);
    }

    @Override
    public void onTrackPage() {
        getTrackingManager().trackScreenDueDateCalculator(requireActivity(), getTrackingSection());
    }

    @Override
    public DatePickerDialog.OnDateSetListener getOnDateSetListener(int type) {
        // Returns null until onViewCreated has created a controller; the type argument is ignored.
        return calculatorController == null ? null : calculatorController.getOnDateSetListener();
    }
}
