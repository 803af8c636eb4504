/*
 * Pairs any value with a display label; toString returns only the label, and SortOrderComparator
 * sorts these objects by that label.
 */
package com.zennezo.utils;

public final class LabeledValue {
    public final String label;
    public final Object value;

    public LabeledValue(Object value, String label) {
        this.value = value;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
