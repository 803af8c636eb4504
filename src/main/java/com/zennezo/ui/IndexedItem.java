/*
 * Immutable pairing of a menu activity with an integer index.
 */
package com.zennezo.ui;

public final class IndexedItem {
    public final BaseMenuActivity item;
    public final int index;

    public IndexedItem(BaseMenuActivity item, int index) {
        this.index = index;
        this.item = item;
    }
}
