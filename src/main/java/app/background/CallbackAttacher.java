/*
 * Single-method interface through which an AppUtils callback is handed to an implementer.
 */
package app.background;

import app.util2.AppUtils;

public interface CallbackAttacher {
    void attach(AppUtils appUtils);
}
