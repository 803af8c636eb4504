/*
 * Wheel adapter for a fixed string array, inflating each item from the date picker item layout and
 * writing its text into the standard text1 view.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import com.qualalia.view.R;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class DateArrayAdapter extends ArrayWheelAdapter<String> {
    public DateArrayAdapter(Context context, String[] items) {
        super(context, items);
        // Assigned after super, so these ids replace whatever the base constructor set.
        itemResourceId = R.layout.wheel_date_picker_item;
        itemTextResourceId = android.R.id.text1;
    }

    // Applies no styling; the item layout defines it.
    @Override
    public void configureTextView(TextView view) {
    }
}
