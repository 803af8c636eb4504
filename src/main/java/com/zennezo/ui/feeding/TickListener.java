package com.zennezo.ui.feeding;

/**
 * Single-method callback that PeriodicTicker holds as its callback.
 */
public interface TickListener {
    void onTick();
}
