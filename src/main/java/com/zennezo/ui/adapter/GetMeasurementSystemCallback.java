/*
 * Callback that returns a measurement system as a string when asked.
 */
package com.zennezo.ui.adapter;

public interface GetMeasurementSystemCallback {
    String getMeasurementSystem();
}
