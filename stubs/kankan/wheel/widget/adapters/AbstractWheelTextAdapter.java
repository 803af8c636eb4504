// Stand-in for the "android-wheel" widget library (kankan.wheel.widget), which the registry doesn't
// serve: the base of the text adapters. The item layout and its text view id are what the app's
// adapters set; the stand-in WheelView draws each row's text itself, in the picker's colours, so the
// layout is kept for createItemView (a row as a view, styled by configureTextView).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected final Context context;
    /** The row layout (0: a plain TextView). */
    protected int itemResourceId;
    /** The id of the row layout's text view (0: the layout itself is the TextView). */
    protected int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /** Styles a row's text view; the app's adapters leave it to their layout. */
    protected void configureTextView(TextView view) {
    }

    /** A row as a view: the item layout with the row's text in its text view. */
    public View createItemView(int index, ViewGroup parent) {
        View view = itemResourceId != 0
                ? LayoutInflater.from(context).inflate(itemResourceId, parent, false)
                : new TextView(context);
        TextView text = itemTextResourceId != 0 ? (TextView) view.findViewById(itemTextResourceId)
                : (TextView) view;
        if (text != null) {
            configureTextView(text);
            text.setText(getItemText(index));
        }
        return view;
    }
}
