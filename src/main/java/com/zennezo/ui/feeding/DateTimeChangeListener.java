/*
 * Callbacks that DateTimePickerHelper fires after a picked date or time is stored.
 */
package com.zennezo.ui.feeding;

public interface DateTimeChangeListener {
    void onDateSet();
    void onTimeSet();
}
