package com.zennezo.ui.fragment.duedatecalculator;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One controller per due-date calculation method. The controllers here read the prediction flag
 * only when opening the picker or checking a range, and the ultrasound one never reads it.
 * Changing the flag does not re-check a chosen date.
 */
public interface DueDateCalculatorController {
    /**
     * @return the method of this controller.
     */
    @NonNull
    Method getMethod();

    /**
     * @return the name of this controller.
     */
    @NonNull
    String getMethodName();


    /**
     * Method to be called in order to initialize UI controls
     *
     * @param host              root viewgroup to be populated.
     */
    void initUI(ViewGroup host);

    /**
     * Save state of this controller.
     *
     * @param outState The bundle to put state parameters.
     */
    void saveState(@NonNull Bundle outState);

    /**
     * Restore state of this controller.
     *
     * @param inState read data.
     */
    void restoreState(@Nullable Bundle inState);

    /**
     * @return a method tracking name.
     */
    @NonNull
    String getTypeTracking();

    /**
     * @return the date set listener of this controller.
     */
    DatePickerDialog.OnDateSetListener getOnDateSetListener();

    /**
     * Sets whether pregnancy prediction is allowed.
     *
     * @param yes true if pregnancy prediction is allowed.
     */
    void setIsAllowPredictPregnancy(boolean yes);
}
