package com.zennezo.ui.fragment;

/**
 * Reports that a span of items of one adapter type changed, given as a start index and an item
 * count.
 */
public interface RangeChangeListener {
    void onRangeChanged(int adapterType, int start, int size);
}
