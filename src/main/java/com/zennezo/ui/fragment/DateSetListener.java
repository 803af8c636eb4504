/*
 * Callback receiving a year, month and day chosen in a dialog fragment.
 */
package com.zennezo.ui.fragment;

public interface DateSetListener {
    void onDateSet(androidx.fragment.app.DialogFragment dialog, int year, int month, int dayOfMonth);
}
