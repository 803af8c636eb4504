/*
 * Wraps an Article as a diffable feed item of view type 6. Its stable id comes from the hash of
 * the link, content sameness also checks sequence, and equality and hash delegate to the Article.
 */
package app.adapter2;

import androidx.annotation.NonNull;

import app.ads2.Article;

public final class ContentItem4 extends ComparableItem {

    public ContentItem4(@NonNull Object value) {
        super(value);
    }

    @Override
    public int getViewType() {
        return 6;
    }

    @Override
    public long getId2() {
        return ((Article) value).link.hashCode();
    }

    @Override
    public boolean hasSameContent(@NonNull ComparableItem item) {
        if (this == item) return true;
        if (getClass() != item.getClass()) return false;
        Article a1 = (Article) value;
        Article a2 = ((Article) item.value);
        // A different sequence with the same link reports different content, even though getId2
        // still matches.
        return a1.link.equals(a2.link) && a1.sequence == a2.sequence;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContentItem4 that = (ContentItem4) o;
        return ((Article) value).equals(that.value);
    }

    @Override
    public int hashCode() {
        return ((Article) value).hashCode();
    }
}
