/*
 * Wheel adapter listing the integers from first to last inclusive as text.
 */
package app.adapter2;

import android.content.Context;

import androidx.annotation.Nullable;

import app.wheel.WheelAdapter;

public final class RangeAdapter extends WheelAdapter {

    public final int first;
    public final int last;

    public RangeAdapter(Context context, int first, int last) {
        super(context);
        this.first = first;
        this.last = last;
        itemResource = 2131624876;
        itemTextResource = android.R.id.text1;
    }

    @Override
    public int getItemsCount() {
        // Inclusive count: first 1 and last 12 give 12 items, with position 0 showing "1" and
        // position 11 showing "12"; positions outside that range give null text.
        return last - first + 1;
    }

    @Nullable
    @Override
    public CharSequence getItemText(int position) {
        return position >= 0 && position < getItemsCount() ? Integer.toString(first + position) : null;
    }
}
