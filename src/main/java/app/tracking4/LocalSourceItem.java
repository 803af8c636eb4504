/*
 * Adapts a local ParcelableConfig to ContentItem2 as a type 0 item: title becomes the id,
 * description the name, imageUrl the url, type the category, and enabled the displayable flag.
 */
package app.tracking4;

import app.sync2.ParcelableConfig;

import java.util.Objects;

public final class LocalSourceItem implements ContentItem2 {
    public final ParcelableConfig source;

    /**
     * A null source is accepted here, but every getter then throws NullPointerException.
     */
    public LocalSourceItem(ParcelableConfig source) {
        this.source = source;
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final String getId() {
        return source.title;
    }

    @Override
    public final String getName() {
        return source.description;
    }

    @Override
    public final String getUrl() {
        return source.imageUrl;
    }

    @Override
    public final String getCategory() {
        return source.type;
    }

    @Override
    public final boolean isDisplayable() {
        return source.enabled;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LocalSourceItem that = (LocalSourceItem) o;
        return Objects.equals(source, that.source);
    }

    @Override
    public final int hashCode() {
        // Equality depends on source alone, and the type is always 0, so adding it keeps the
        // hashes of equal items equal.
        return Objects.hash(getType(), source);
    }
}
