/*
 * Callback with no data that ListenerRegistry implementations add and remove.
 */
package com.zennezo.ui.feeding;

public interface UpdateListener {
    void onUpdate();
}
