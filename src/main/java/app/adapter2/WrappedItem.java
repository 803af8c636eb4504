/*
 * Wraps another ComparableItem and forwards value, id, view type and content comparison to it. Its
 * own type is not used as the view type; it takes part only in equals and hashCode. Two wrappers
 * around equal items with different types are therefore unequal, yet they report the same content.
 */
package app.adapter2;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class WrappedItem extends ComparableItem {
    public final int type;
    public final ComparableItem inner;
    public WrappedItem(int type, ComparableItem inner) {
        super(null);
        this.type = type;
        this.inner = inner;
    }

    @Override
    public final Object getValue() {
        return inner.getValue();
    }

    @Override
    public final long getId2() {
        return inner.getId2();
    }

    @Override
    public final int getViewType() {
        return inner.getViewType();
    }

    @Override
    public final boolean hasSameContent(@NonNull ComparableItem other) {
        if (this == other) return true;
        if (getClass() != other.getClass()) return false;
        WrappedItem that = (WrappedItem) other;
        return this.inner.hasSameContent(that.inner);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WrappedItem that = (WrappedItem) o;
        return type == that.type &&
                Objects.equals(inner, that.inner);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(type, inner);
    }
}
