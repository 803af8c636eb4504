/*
 * Set of item keys with value-based equals and hashCode. containsItem builds the same concatenated
 * key that ViewedItemsLoader produces from a row's guid and item_type columns.
 */
package app.loaders2;

import java.util.Collections;
import java.util.Set;

import app.feed.model.Topic2;
import app.feed.model.GroupTypeCodec;

public final class ItemKeySet {

    /**
     * Backed by Collections.EMPTY_SET, which is immutable, so adding to EMPTY.keys throws
     * UnsupportedOperationException.
     */
    public static final ItemKeySet EMPTY = new ItemKeySet(Collections.EMPTY_SET);

    public final Set keys;

    @SuppressWarnings("WeakerAccess")
    public ItemKeySet(Set ids) {
        keys = ids;
    }

    public boolean containsItem(Topic2 item) {
        // The lookup key is the topic's id followed directly by its encoded group type, with no
        // separator.
        return keys.contains(item.subtitle + GroupTypeCodec.encode(item.groupType));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ItemKeySet f_ = (ItemKeySet) o;

        return keys.equals(f_.keys);
    }

    @Override
    public int hashCode() {
        return keys.hashCode();
    }
}
