/*
 * Holds the guid-plus-type strings loaded by GuidItemLoader and checks a Group2 for membership by
 * building its key the same way. Equality and hash depend only on the set.
 */
package app.loaders2;

import app.feed.model.Group2;
import app.feed.model.GroupTypeCodec;

import java.util.Collections;
import java.util.Set;

public final class ItemKeySet2 {
    /**
     * Backed by an immutable empty set, so nothing can be added to EMPTY.keys.
     */
    public static final ItemKeySet2 EMPTY = new ItemKeySet2(Collections.emptySet());

    public final Set keys;

    public ItemKeySet2(Set keys) {
        this.keys = keys;
    }

    public final boolean containsKey(Group2 item) {
        return keys.contains(item.groupId + GroupTypeCodec.encode(item.groupType));
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ItemKeySet2 itemKeys = (ItemKeySet2) o;
        return keys.equals(itemKeys.keys);
    }

    @Override
    public final int hashCode() {
        return keys.hashCode();
    }
}
