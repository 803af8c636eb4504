/*
 * Callbacks for a message, a checked state and values selected under an id.
 */
package app.forms;

public interface ValidationListener {

    void onMessage(String message);

    void onCheckedChanged(boolean isChecked);

    void onValuesSelected(String id, String[] values);

}
