// Stand-in for the "android-wheel" widget library (kankan.wheel.widget), which the registry doesn't
// serve: the contract between a WheelView and the rows it shows. Only what the app's wheel date
// pickers use: the row count and each row's text.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {
    /** The number of rows. */
    int getItemsCount();

    /** The text of a row, or null for a position outside the rows. */
    CharSequence getItemText(int index);
}
