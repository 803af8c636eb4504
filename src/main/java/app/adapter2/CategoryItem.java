/*
 * Wraps a TimedEntry as a list item keyed by the entry's content, and keeps the entry itself for
 * comparisons. Two items are equal when their entries are equal, while having the same content
 * also needs equal start values and the inherited content check.
 */
package app.adapter2;

import androidx.annotation.NonNull;

import java.util.Objects;

import app.ads2.TimedEntry;

public final class CategoryItem extends KeyedItem {

    public CategoryItem(TimedEntry value) {
        super(value.content, 0, 0);
        this.source = value;
    }

    @Override
    public final boolean hasSameContent(@NonNull ComparableItem item) {
        if (this == item) {
            return true;
        }
        if (CategoryItem.class == item.getClass()) {
            CategoryItem that = (CategoryItem)item;

            // Start is compared first, so the inherited check runs only when the starts already
            // match.
            return this.source.start == that.source.start
                    && super.hasSameContent(item);
        }
        return false;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && CategoryItem.class == o.getClass()) {
            final CategoryItem that = (CategoryItem)o;

            return Objects.equals(this.source, that.source);
        }
        return false;
    }

    public final TimedEntry source;
}
