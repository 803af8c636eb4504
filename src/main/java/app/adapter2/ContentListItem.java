/*
 * Wraps a Product as a list row that carries a badge flag, a count and a selection flag, and picks
 * view type 2 for badged rows and 1 for the rest. hasSameContent matches rows by id alone, while
 * equals and hashCode also compare view type, badge and selection but never count.
 */
package app.adapter2;

import androidx.annotation.NonNull;

import app.consent.Product;

import java.util.Objects;

public final class ContentListItem extends ComparableItem {
    public final int viewType;
    public final String id;
    public final boolean hasBadge;
    public final int count;
    public final boolean selected;

    public ContentListItem(Product product, boolean hasCount, int count,
                           boolean isSelected) {
        super(product);
        this.id = product.id;
        this.hasBadge = hasCount;
        this.count = count;
        this.selected = isSelected;
        this.viewType = hasCount ? 2 : 1;
    }

    @Override
    public final long getId2() {
        // Every item returns the same -1, so this value cannot tell items apart.
        return -1L;
    }

    @Override
    public final boolean hasSameContent(@NonNull ComparableItem newItem) {
        if (this == newItem) {
            return true;
        }
        if (getClass() == newItem.getClass()) {
            final ContentListItem item = (ContentListItem) newItem;
            // Only the id is compared, so a row whose badge, count or selection changed still has
            // the same content.
            return Objects.equals(this.id, item.id);
        }
        return false;
    }

    @Override
    public final int getViewType() {
        return viewType;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ContentListItem that = (ContentListItem) o;
        // count is left out, so two items that differ only in count are equal and hash alike.
        return viewType == that.viewType
                && Objects.equals(id, that.id)
                && hasBadge == that.hasBadge
                && selected == that.selected;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(viewType, id, hasBadge, selected);
    }
}
