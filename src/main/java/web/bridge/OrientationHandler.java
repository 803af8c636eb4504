/*
 * Receives an integer orientation value to apply.
 */
package web.bridge;

public interface OrientationHandler {
    void setOrientation(int orientation);
}
