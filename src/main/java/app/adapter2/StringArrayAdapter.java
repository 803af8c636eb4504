/*
 * Wheel adapter showing each array element as one item's text.
 */
package app.adapter2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.wheel.WheelAdapter;

public final class StringArrayAdapter extends WheelAdapter {

    public final Object[] items;

    public StringArrayAdapter(@NonNull Context context, @NonNull String[] items) {
        super(context);
        this.items = items;
        itemResource = 2131624876;
        itemTextResource = android.R.id.text1;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Nullable
    @Override
    public CharSequence getItemText(int position) {
        if (position >= 0 && position < items.length) {
            final Object item = items[position];
            // CharSequence elements are returned as they are and others through toString, so a
            // null element throws NullPointerException; positions outside the array give null.
            return item instanceof CharSequence ? (CharSequence) item : item.toString();
        }
        return null;
    }
}
