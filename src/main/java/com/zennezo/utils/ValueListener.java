/*
 * Called by ObserverRegistry.notifyObservers once for each registered observer.
 */
package com.zennezo.utils;

public interface ValueListener {
    void onNotify(Object observer, Object data);
}
