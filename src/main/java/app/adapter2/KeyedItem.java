package app.adapter2;

import androidx.annotation.NonNull;

import app.ads2.ContentEntry;

import java.util.Objects;

/**
 * Wraps a ContentEntry with an explicit view type. The hash is fixed at construction from
 * the entry's hash, so it will not follow later changes to the entry.
 */
public class KeyedItem extends ComparableItem {
    public final int viewType;
    public final int hash;

    public KeyedItem(@NonNull ContentEntry value, int viewType, int type) {
        super(value);
        this.viewType = viewType;
        this.hash = value.hashCode();
    }

    @Override
    public final int getViewType() {
        return viewType;
    }

    @Override
    public final long getId2() {
        // The stable id is the URL's hash, so distinct URLs can collide.
        return ((ContentEntry) value).getUrl().hashCode();
    }

    @Override
    public boolean hasSameContent(@NonNull ComparableItem item) {
        if (this == item) return true;
        if (getClass() != item.getClass()) return false;
        KeyedItem that = (KeyedItem) item;
        // Two items have the same content when they share a view type and a URL hash.
        return viewType == that.viewType && getId2() == that.getId2();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KeyedItem that = (KeyedItem) o;
        return ((ContentEntry) value).equals(that.value);
    }

    @Override
    public final int hashCode() {
        return hash;
    }
}
