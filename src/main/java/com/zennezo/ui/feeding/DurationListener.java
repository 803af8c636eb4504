/*
 * Receives the duration, in milliseconds, picked in a DurationPickerDialog.
 */
package com.zennezo.ui.feeding;

public interface DurationListener {
    void onDurationSet(DurationPickerDialog dialog, long durationMs);
}
