package app.wheel;

import android.content.Context;

import androidx.annotation.Nullable;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * The base of the wheel date pickers' text adapters (RangeAdapter, StringArrayAdapter): rows with a
 * text each, for a kankan WheelView. The item layout and its text view id are what the subclasses
 * set (the picker's row layout and text1).
 */
public abstract class WheelAdapter implements WheelViewAdapter {
    public final Context context;
    /** The row layout. */
    public int itemResource;
    /** The id of the row layout's text view. */
    public int itemTextResource;
    /** WheelDatePicker.attachAdapter sets it to 3 before attaching; nothing in the tree reads it. */
    public int mode;

    protected WheelAdapter(Context context) {
        this.context = context;
    }

    @Override
    public abstract int getItemsCount();

    @Nullable
    @Override
    public abstract CharSequence getItemText(int position);
}
