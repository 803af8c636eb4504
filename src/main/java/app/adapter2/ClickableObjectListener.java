/*
 * Marker interface combining ObjectClickListener's action callback with ObjectActionListener's
 * click callback.
 */
package app.adapter2;

public interface ClickableObjectListener extends ObjectClickListener {
}
