/*
 * Callback for a chosen calculation type, given its position and title.
 */
package com.zennezo.ui.fragment;

public interface CalculationTypeListener {

    void onCalculationTypeSelected(long position, String title);
}
