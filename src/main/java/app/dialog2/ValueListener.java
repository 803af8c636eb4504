/*
 * Callback that receives a changed float value.
 */
package app.dialog2;

public interface ValueListener {
    void onValueChanged(float difficultyValue);
}
