/*
 * Holds a final reference to a MainActivity for code that needs one.
 */
package com.zennezo.ui;

public final class MainActivityRef {
    public final MainActivity activity;

    public MainActivityRef(MainActivity activity) {
        this.activity = activity;
    }
}
