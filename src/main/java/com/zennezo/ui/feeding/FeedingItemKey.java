/*
 * Key for adapter diffing that identifies an item by group id, position and target. The hash is
 * computed once in the constructor from the same three values that equals compares, so equal keys
 * always share a hash.
 */
package com.zennezo.ui.feeding;

import app.adapter2.ComparableItem;
import app.breastfeeding.Target;

import java.util.Objects;

public final class FeedingItemKey extends ComparableItem {
    public final int cachedHash;
    public final int groupId;
    public final int position;

    public FeedingItemKey(int i, Target target, int i2) {
        super(target);
        this.groupId = i;
        this.position = i2;
        // Safe to cache because all three inputs are final and fixed at construction.
        this.cachedHash = Objects.hash(Integer.valueOf(i), Integer.valueOf(i2), target);
    }

    @Override // app.adapter2.ComparableItem
    public final long getId2() {
        // The position serves as both the stable id and the view type, so two keys at the same
        // position share an id even when their groups differ.
        return (long) this.position;
    }

    @Override // app.adapter2.ComparableItem
    public final int getViewType() {
        return this.position;
    }

    @Override // app.adapter2.ComparableItem
    public final boolean hasSameContent(ComparableItem comparableItem) {
        // Content counts as the same only when the other item has the same group, position and
        // target.
        return equals(comparableItem);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        FeedingItemKey feedingItemKey = (FeedingItemKey) obj;
        // The class check above means a subclass or other ComparableItem never counts as equal.
        if (this.groupId == feedingItemKey.groupId && this.position == feedingItemKey.position && Objects.equals(this.value, feedingItemKey.value)) {
            return true;
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.cachedHash;
    }
}
