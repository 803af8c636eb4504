/*
 * Single-method callback whose implementers perform an action when apply() is called.
 */
package com.zennezo.ui.fragment;

public interface Applier {
    void apply();
}
