/*
 * Receives a single boolean whenever something becomes visible or hidden.
 */
package com.zennezo.ui;

public interface VisibilityListener {
    void onVisibilityChanged(boolean visible);
}
