/*
 * Wraps a Message2 as a list item whose identity is the message id. getId2 hashes messageId, and
 * hasSameContent compares messageId alone. equals and hashCode also cover type, count, state, the
 * three flags, position and timestamp, and several of these are mutable.
 */
package app.adapter2;

import app.feed.model.Message2;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class ListingItem extends ComparableItem implements IdProvider {
    public final int type;
    public final int count;
    /**
     * Changing state, a flag, position or timestamp changes hashCode. Don't change an item while
     * it is held in a hash-based collection.
     */
    public int state = 0;
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;
    public int position;
    public long timestamp;

    public ListingItem(Message2 value, int type, int cap) {
        super(value);
        this.type = type;
        // count holds the constructor's cap argument.
        this.count = cap;
    }

    @Override
    public final int getPosition() {
        return this.position;
    }

    @Override
    public final long getId2() {
        return ((Message2) this.value).messageId.hashCode();
    }

    @Override
    public final int getViewType() {
        return this.type;
    }

    @Override
    public final boolean hasSameContent(@NonNull ComparableItem other) {
        if (this == other) {
            return true;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        return ((Message2) this.value).messageId.equals(((Message2) other.value).messageId);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ListingItem that = (ListingItem) o;
        return type == that.type && position == that.position && timestamp == that.timestamp && flagA == that.flagA && flagB == that.flagB && flagC == that.flagC && count == that.count && state == that.state &&
                ((Message2) value).equals(that.value);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(type, position, timestamp, flagA, flagB, flagC, count, state, value);
    }

}
