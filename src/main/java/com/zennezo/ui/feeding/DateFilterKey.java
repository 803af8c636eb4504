/*
 * A list item key that adds an index pair to ListItemKey's ranges and topic index, and compares
 * and hashes on all of them.
 */
package com.zennezo.ui.feeding;

import java.util.Objects;

import android.util.Pair;
public final class DateFilterKey extends ListItemKey {
    public final Pair index;

    public DateFilterKey(int topicIndex, int index, long dateStart, boolean visible) {
        // Wraps each single value in a pair with both halves equal, so a key for one date has the
        // same start and end.
        this(new Pair(dateStart, dateStart),
                new Pair(visible, visible),
                topicIndex,
                new Pair(index, index));
    }

    public DateFilterKey(Pair selectedRange, Pair previousRange, int topicIndex, Pair index) {
        super(8, selectedRange, previousRange, topicIndex);
        this.index = index;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || DateFilterKey.class != o.getClass()) return false;
        if (!super.equals(o)) return false;
        DateFilterKey that = (DateFilterKey) o;
        return this.index.equals(that.index);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), this.index);
    }
}
