/*
 * Callback that reports a selected index to its listener.
 */
package app.dialog2;

public interface IndexSelectionListener {
    void onIndexSelected(int index);
}
