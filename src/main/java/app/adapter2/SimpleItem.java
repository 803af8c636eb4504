/*
 * Item with a fixed view type of 5, whose id is its own hashCode widened to long. hasSameContent
 * returns true for any other item, so the content never counts as changed.
 */
package app.adapter2;

import androidx.annotation.NonNull;

public final class SimpleItem extends ComparableItem {

    public SimpleItem(Object value) {
        super(value);
    }

    @Override
    public final long getId2() {
        return this.hashCode();
    }

    @Override
    public final int getViewType() {
        return 5;
    }

    @Override
    public final boolean hasSameContent(@NonNull ComparableItem other) {
        return true;
    }
}
