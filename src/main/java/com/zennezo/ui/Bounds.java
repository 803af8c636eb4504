/*
 * Plain mutable holder for a rectangle's four edge coordinates.
 */
package com.zennezo.ui;

public final class Bounds {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Bounds() {}
}
