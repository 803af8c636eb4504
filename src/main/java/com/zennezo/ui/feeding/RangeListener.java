/*
 * Callback for a new start and end time in milliseconds.
 */
package com.zennezo.ui.feeding;

public interface RangeListener {
    void onRangeChanged(long startTimeMillis, long endTimeMillis);
}
