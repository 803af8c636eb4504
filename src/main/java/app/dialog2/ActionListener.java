/*
 * Callback with a single action hook that takes no arguments and returns nothing.
 */
package app.dialog2;

public interface ActionListener {
    void onAction();
}
