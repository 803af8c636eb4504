/*
 * Wraps a list of items as an immutable Guava list, and offers one shared instance for the empty
 * case.
 */
package app.bundle;

import androidx.media3.common.k;

import com.google.common.collect.ImmutableList;

import java.util.List;

import app.network2.SortedArrayUtils;

public final class ItemList implements k {

    public static final ItemList EMPTY = new ItemList(ImmutableList.of());

    public final ImmutableList items;

    static {
        // Bundle field keys; the results are not kept.
        SortedArrayUtils.toBase36String(0);
        SortedArrayUtils.toBase36String(1);
    }

    public ItemList(List list) {
        // copyOf takes a snapshot, so later edits to the caller's list are not seen here, and a
        // null element throws.
        this.items = ImmutableList.copyOf(list);
    }
}
