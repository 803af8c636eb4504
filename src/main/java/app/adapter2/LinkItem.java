/*
 * List entry for an Article whose view type is the given linkType and whose row identity is the
 * article title.
 */
package app.adapter2;

import androidx.annotation.Nullable;

import content.articles.Article;

import java.util.Objects;

public final class LinkItem extends ComparableItem {
    public final int linkType;

    public LinkItem(int linkType, Article value) {
        super(value);
        this.linkType = linkType;
    }

    @Override
    public final long getId2() {
        // The id is the title's hash, so two articles with the same title share an id, and a null
        // title throws NullPointerException.
        return ((Article) getValue()).title.hashCode();
    }

    @Override
    public final int getViewType() {
        return linkType;
    }

    @Override
    public final boolean hasSameContent(ComparableItem another) {
        // The class check runs before the cast, so only LinkItem pairs compare titles.
        return this == another || (this.getClass() == another.getClass() && Objects.equals(((Article) getValue()).title, ((Article) ((LinkItem) another).getValue()).title));
    }

    @Override
    public final boolean equals(@Nullable Object obj) {
        return this == obj || (obj != null && this.getClass() == obj.getClass() && Objects.equals(getValue(), ((LinkItem) obj).getValue()));
    }
}
