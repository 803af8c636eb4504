package com.zennezo.ui;

/**
 * Told when the tools config of ConfigRegistry changes.
 */
public interface ConfigObserver {
    void onConfigChanged();
}
