/*
 * List entry with an explicit id and view type, optionally carrying a value.
 */
package app.adapter2;

import java.util.Objects;

public class PositionItem extends ComparableItem {
    public final long id;
    public final int viewType;

    public PositionItem(int viewType, long id, Object value) {
        super(value);
        this.viewType = viewType;
        this.id = id;
    }

    @Override
    public final long getId2() {
        return id;
    }

    @Override
    public final int getViewType() {
        return viewType;
    }

    @Override
    public final boolean hasSameContent(ComparableItem another) {
        // The same row whenever the class and view type match; a new id or value rebinds it
        // (equals).
        return this == another || (this.getClass() == another.getClass() && viewType == another.getViewType());
    }

    @Override
    public final boolean equals(Object o) {
        // Equal only when view type, id and value all match, and hashCode hashes the same three
        // fields so equal items hash alike. For example, two PositionItem(3, -2, null) are equal,
        // so DiffUtil sees no change and skips rebinding.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PositionItem item = (PositionItem) o;
        return viewType == item.viewType && id == item.id && Objects.equals(value, item.value);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(viewType, id, value);
    }
}
