package app.adapter2;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * The id is the entry's int hashCode widened to long (a section entry or a symptom entry).
 * Entries with equal hashes share an id, and hasSameContent then matches on type alone.
 */
public final class HashedItem extends ComparableItem {
    public final int type;

    public HashedItem(int type, @NonNull Object value) {
        super(value);
        this.type = type;
    }

    @Override
    public final long getId2() {
        // Widening keeps the sign, for example a hash of -5 gives id -5L.
        return this.value.hashCode();
    }

    @Override
    public final int getViewType() {
        return this.type;
    }

    @Override
    public final boolean hasSameContent(@NonNull ComparableItem other) {
        if (this == other) return true;
        if (getClass() != other.getClass()) return false;
        HashedItem otherItem = (HashedItem) other;
        return this.type == otherItem.type && this.getId2() == otherItem.getId2();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HashedItem hashedItem = (HashedItem) o;
        return type == hashedItem.type &&
                Objects.equals(this.value, hashedItem.value);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(type, this.value);
    }

}
