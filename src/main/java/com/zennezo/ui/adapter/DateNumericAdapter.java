/*
 * Wheel adapter for a range of integers from minValue to maxValue, inflating each item from the
 * date picker item layout and writing its text into text1.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import com.qualalia.view.R;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DateNumericAdapter extends NumericWheelAdapter {
    public DateNumericAdapter(Context context, int minValue, int maxValue) {
        super(context, minValue, maxValue);
        // Assigned after super, so these ids replace whatever the base constructor set.
        itemResourceId = R.layout.wheel_date_picker_item;
        itemTextResourceId = android.R.id.text1;
    }

    // Applies no styling; the item layout defines it.
    @Override
    public void configureTextView(TextView view) {
    }
}
