/*
 * Section entry whose view type is its sectionType, with a mutable title and expanded flag.
 */
package app.adapter2;

import java.util.Objects;

public final class SectionItem2 extends Item {
    public final int sectionType;
    public String title;
    public boolean expanded;

    public SectionItem2(int sectionType, Object value) {
        super(value);
        this.sectionType = sectionType;
    }

    @Override
    public final long getId2() {
        // Every instance reports id 0.
        return 0;
    }

    @Override
    public final int getViewType() {
        return sectionType;
    }

    @Override
    public final boolean equals(Object o) {
        // Equality and hashCode use type, expanded and title but not value, so changing title or
        // expanded changes the hash of an item already in a hash set.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SectionItem2 that = (SectionItem2) o;
        return sectionType == that.sectionType && expanded == that.expanded && Objects.equals(title, that.title);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(sectionType, title, expanded);
    }
}
