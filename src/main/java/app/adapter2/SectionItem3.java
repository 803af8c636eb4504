/*
 * Wraps an Author as a diffable item of view type 1, keyed by the hash of its role.
 */
package app.adapter2;

import androidx.annotation.NonNull;

import app.feed.model.Author;

public final class SectionItem3 extends ComparableItem {

    public SectionItem3(@NonNull Object value) {
        super(value);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public long getId2() {
        return ((Author) value).role.hashCode();
    }

    @Override
    public boolean hasSameContent(@NonNull ComparableItem item) {
        if (this == item) return true;
        if (getClass() != item.getClass()) return false;
        Author otherAuthor = ((Author) item.value);
        // Content sameness looks only at role, so two authors with the same role count as the same
        // content even when other fields differ; equals, by contrast, compares whole Author
        // values.
        return ((Author) value).role.equals(otherAuthor.role);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SectionItem3 that = (SectionItem3) o;
        return ((Author) value).equals(that.value);
    }
}
