/*
 * Holds no value, so only its id and the visible flag set by the adapter tell one edge item from
 * another.
 */
package app.adapter2;

import androidx.annotation.NonNull;

/**
 *  Marker item used as the header or the footer of the list.
 */
public class EdgeItem extends ComparableItem {
    public final long itemId;

    @SuppressWarnings("ConstantConditions")
    public EdgeItem(long itemId) {
        super(null);
        this.itemId = itemId;
    }

    @Override
    public final long getId2() {
        return itemId;
    }

    @Override
    public final int getViewType() {
        return 1;
    }

    @Override
    public final boolean hasSameContent(@NonNull ComparableItem item) {
        return false;
    }

    @Override
    public final boolean equals(Object obj) {
        // Returns false for every argument, the item itself included, and hashCode is fixed at 0.
        return false;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    public boolean visible;
}
