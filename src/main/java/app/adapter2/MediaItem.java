/*
 * Wraps a Discussion as a diffable feed item of view type 6, the video guide row in
 * VisibilityAdapter. Its id comes from the hash of the link, content sameness also checks
 * position, and equality and hash delegate to the Discussion.
 */
package app.adapter2;

import androidx.annotation.NonNull;

import app.feed.model.Discussion;

public final class MediaItem extends ComparableItem {
    public MediaItem(@NonNull Object value) {
        super(value);
    }

    @Override
    public int getViewType() {
        return 6;
    }

    @Override
    public long getId2() {
        return ((Discussion) value).link.hashCode();
    }

    @Override
    public boolean hasSameContent(@NonNull ComparableItem item) {
        if (this == item) return true;
        if (getClass() != item.getClass()) return false;
        Discussion d1 = (Discussion) value;
        Discussion d2 = ((Discussion) item.value);
        // A discussion whose position changed keeps its id but reports different content.
        return d1.link.equals(d2.link) && d1.position == d2.position;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MediaItem that = (MediaItem) o;
        return ((Discussion) value).equals(that.value);
    }

    @Override
    public int hashCode() {
        return ((Discussion) value).hashCode();
    }
}
