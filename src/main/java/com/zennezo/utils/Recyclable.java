/*
 * Declares a single method, recycle, which takes no arguments and returns nothing.
 */
package com.zennezo.utils;

public interface Recyclable {
    void recycle();
}
