package com.zennezo.ui.fragment;

/**
 * Function from two ints to one int: the paging scroll listener sums its result over the scroll
 * deltas (dx, dy) to know which way a list moves.
 */
public interface IntPairFunction {

    /**
     * The scroll along the list: dx + dy, since one of the two is 0 for a list of either
     * orientation (positive = towards the end).
     */
    IntPairFunction DEFAULT = (dx, dy) -> dx + dy;

    int apply(int i, int i2);
}
