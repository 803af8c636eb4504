/*
 * Callback that delivers a submitted text string to its listener.
 */
package app.dialog2;

public interface TextSubmitListener {
    void onTextSubmitted(String action);
}
