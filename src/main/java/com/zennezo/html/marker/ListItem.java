/*
 * Inline marker for one list item that holds an order number. The no-argument constructor uses -1,
 * and copies and toString keep whatever value was given.
 */
package com.zennezo.html.marker;

public class ListItem extends Marker {
    public final int order;

    public ListItem() {
        this(-1);
    }

    public ListItem(int order) {
        this.order = order;
    }

    @Override
    public Marker copyInternal() {
        return new ListItem(order);
    }

    public int getOrder() {
        return order;
    }

    @Override
    public String toString() {
        return "ListItem{" +
                "mOrder=" + order +
                '}';
    }
}
