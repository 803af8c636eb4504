/*
 * Host side that hands a DurationPickerDialog its listener.
 */
package com.zennezo.ui.feeding;

public interface DurationListenerProvider {
    DurationListener getDurationListener();
}
