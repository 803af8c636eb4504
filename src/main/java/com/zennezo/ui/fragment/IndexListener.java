/*
 * Receives a single integer position through setPosition.
 */
package com.zennezo.ui.fragment;

public interface IndexListener {
    public void setPosition(int index);
}
