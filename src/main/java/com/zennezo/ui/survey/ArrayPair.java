/*
 * Pairs an id array with a count array, stored as passed without copying.
 */
package com.zennezo.ui.survey;

public final class ArrayPair {
    public final long[] ids;
    public final int[] counts;

    public ArrayPair(long[] ids, int[] counts) {
        this.ids = ids;
        this.counts = counts;
    }
}
