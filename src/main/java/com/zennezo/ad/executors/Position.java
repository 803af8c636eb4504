package com.zennezo.ad.executors;

/**
 * Pairs a sequential order within a batch with a list index. Only order is checked, so index may
 * be any value, including negative.
 */
public final class Position {
    /**
     * A sequential number in a batch of positions
     */
    public final int order;
    /**
     * A number representing an element in a list
     */
    public final int index;

    public Position(int order, int index) {
        if (order < 0) {
            throw new IllegalArgumentException(
                    new StringBuilder("Order should be a non-negative number: ")
                            .append(order)
                            .toString()
            );
        }
        this.order = order;
        this.index = index;
    }

    @Override
    public String toString() {
        return new StringBuilder("[")
                .append(order)
                .append(", ")
                .append(index)
                .append(']')
                .toString();
    }
}
