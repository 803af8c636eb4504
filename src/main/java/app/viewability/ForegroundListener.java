/*
 * Callback that receives the new foreground state whenever it changes.
 */
package app.viewability;

public interface ForegroundListener {
    void onForegroundChanged(boolean foregrounded);
}
