/*
 * Block marker for an ordered list that counts its items, starting at zero with the one-argument
 * constructor. incrementListItemCount adds one, and copies keep the current count and anchor id.
 */
package com.zennezo.html.marker;

public class OrderedList extends RootMarker {
    public int listItemsCount;

    public OrderedList(String anchorId) {
        super(anchorId);
    }

    public OrderedList(int listItemsCount, String anchorId) {
        super(anchorId);
        this.listItemsCount = listItemsCount;
    }

    @Override
    public Marker copyInternal() {
        return new OrderedList(listItemsCount, anchorId);
    }

    public int getListItemsCount() {
        return listItemsCount;
    }

    public void incrementListItemCount() {
        listItemsCount++;
    }

    @Override
    public Type type() {
        return Type.ORDERED_LIST;
    }
}
