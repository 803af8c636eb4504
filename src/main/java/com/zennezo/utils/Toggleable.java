/*
 * Contract for objects that can be switched on or off by a flag.
 */
package com.zennezo.utils;

public interface Toggleable {
    void setEnabled(boolean enable);
}
