/*
 * Declares adding and removing a Ticker.Callback, whose onTick is the tick listener.
 */
package com.zennezo.ui.feeding;

import androidx.annotation.NonNull;

public interface TickCallback {
    void registerTickCallback(@NonNull Ticker.Callback callback);
    void unregisterTickCallback(@NonNull Ticker.Callback callback);
}
